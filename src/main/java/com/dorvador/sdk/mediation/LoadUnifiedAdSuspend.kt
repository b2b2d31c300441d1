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
suspend fun DorvaDorMediationManager.loadUnifiedAdSuspend(
    adConfig: MediationAdConfiguration,
    adapter: Adapter,
    adCorrelationTimeMillis: Double,
    expiryTimeMillis: Double,
    requestConfig: AdRequestConfiguration
): AdResult<Ad2Crtive> =
    suspendCancellableCoroutine<AdResult<Ad2Crtive>> { continuation ->
        AdLogger.logEvent(adConfig.reqId, EventType.AD_REQUEST_ADAPTER, AdType.UNIFIED, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
        adapter.loadUnifiedAd(config = adConfig, callback = object : Ad2CtiveEventListener {

            override fun onSuccess(ads: Ad2Crtive?) {
                val response = AdSuccess<Ad2Crtive>()

                // These fields are set only when ads is non-null. A null ad still resumes as
                // AdSuccess, with null data.
                ads?.crtAp = adapter.name()
                // Adds the correlation time to any cost already on the ad, counting a missing one
                // as 0.0. For example, 1.5 + 2.0 gives 3.5.
                ads?.crtCst = (ads?.crtCst ?: 0.0) + adCorrelationTimeMillis
                ads?.expiryTimeMillis = expiryTimeMillis

                response.data = ads
                response.requestConfig = requestConfig

                // Runs in a new scope on the main dispatcher, so cancelling this coroutine does
                // not stop the log. It may run after the resume.
                CoroutineScope(Dispatchers.Main).launch {
                    AdLogger.logEvent(adConfig.reqId, EventType.AD_RECEIVED, AdType.UNIFIED, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
                }

                // Skips a cancelled caller or a repeated callback, since resuming a continuation
                // twice throws.
                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }

            override fun onFailure(adError: AdError) {
                val response = AdFailure<Ad2Crtive>()

                response.error = adError
                response.requestConfig = requestConfig
                AdLogger.logCusEvent(adConfig.reqId, adConfig.sdk_name, EventType.AD_FAILED, adError)

                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }

            override fun onAdClicked() {
                AdLogger.logEvent(adConfig.reqId, EventType.AD_CLICKED, AdType.UNIFIED, adConfig.placement.id, adConfig.adUnitId, adConfig.sdk_name)
            }

            override fun onLog(log: Log?) {
                AdLogger.logCusEvent(log)
            }

        })
    }
