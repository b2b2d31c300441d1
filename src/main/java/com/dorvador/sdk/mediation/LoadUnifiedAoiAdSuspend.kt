package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the adapter calls onSuccess or onFailure. Ad errors come back as AdFailure, not
 * as an exception.
 */
suspend fun DorvaDorMediationManager.loadUnifiedAoiAdSuspend(
    adConfig: MediationAdConfiguration,
    adapter: Adapter,
    adCorrelationTimeMillis: Double,
    expiryTimeMillis: Double,
    requestConfig: AdRequestConfiguration
): AdResult<UnifiedAoiAdResponse> =
    suspendCancellableCoroutine<AdResult<UnifiedAoiAdResponse>> { continuation ->
        AdLogger.logEvent(adConfig.reqId, EventType.AD_REQUEST_ADAPTER, AdType.UNIFIED_AOI, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
        adapter.loadUnifiedAoiAd(config = adConfig, callback = object : UnifiedAoiAdEventListener {

            override fun onSuccess(adResponse: UnifiedAoiAdResponse?) {
                val response = AdSuccess<UnifiedAoiAdResponse>()

                // These fields are set only when adResponse is non-null. A null response still
                // resumes as AdSuccess, with null data.
                adResponse?.crtAp = adapter.name()
                // Adds the correlation time to any cost already present, counting a missing one as
                // 0.0. For example, 1.5 + 2.0 gives 3.5.
                adResponse?.crtCst = (adResponse?.crtCst ?: 0.0) + adCorrelationTimeMillis
                adResponse?.expiryTimeMillis = expiryTimeMillis

                response.data = adResponse
                response.requestConfig = requestConfig

                // Runs in its own main-dispatcher scope, so it is not cancelled with this
                // coroutine. It may run after the resume.
                CoroutineScope(Dispatchers.Main).launch {
                    AdLogger.logEvent(adConfig.reqId, EventType.AD_RECEIVED, AdType.UNIFIED_AOI, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
                }

                // Ignores a cancelled caller or a second callback, since resuming twice throws.
                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }

            override fun onFailure(error: AdError) {
                val response = AdFailure<UnifiedAoiAdResponse>()

                response.error = error
                response.requestConfig = requestConfig
                AdLogger.logCusEvent(adConfig.reqId, adConfig.sdk_name, EventType.AD_FAILED, error)

                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }

            // Impression and click callbacks can arrive long after the coroutine has resumed. They
            // only log and never touch the continuation.
            override fun onAdImpression() {
                AdLogger.logEvent(adConfig.reqId, EventType.AD_IMPRESSION, AdType.UNIFIED_AOI, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
            }

            override fun onAdClicked() {
                AdLogger.logEvent(adConfig.reqId, EventType.AD_CLICKED, AdType.UNIFIED_AOI, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
            }

            override fun onLog(log: Log?) {
                AdLogger.logCusEvent(log)
            }

        })
    }
