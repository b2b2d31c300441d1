package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Load native ad callback.
 *
 * @param continuation The continuation to resume with the result of the ad request.
 * @param sdkPriority The priority of the SDK provider.
 * @param adTypePriority The priority of the ad format.
 * @param configuration The configuration of the ad placement.
 * @param adRequest The configuration of the ad request.
 * @param manager The instance of the mediation manager.
 */
internal class LoadNativeAdCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationNativeAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6, and the response log below runs with errorLog
        // "null".
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.NATIVE,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    override fun onSuccess(ad: MediationNativeAd): MediationCallback? {
        // No isCompleted check guards this resume, so it runs on every success callback.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority,
                    adTypePriority,
                    ad,
                    System.currentTimeMillis(),
                    configuration.adUnitId,
                    adRequest.placement,
                    configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.NATIVE,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // This yields null when no AdListenersWrapper with an adsEventsListener is registered for
        // adRequest.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // Both loggers receive the native ad itself. Only the impression logger also gets
            // manager and adRequest.
            AdListenerReceiver(
                externalListener = it,
                onAdClicked = NativeAdClickLogger(configuration, ad),
                onAdImpressed = NativeAdImpressionLogger(
                    manager,
                    adRequest,
                    configuration,
                    ad
                )
            )
        }
    }
}
