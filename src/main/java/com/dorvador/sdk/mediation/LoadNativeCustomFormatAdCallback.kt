package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Load native custom format ad callback.
 *
 * @param continuation The continuation to resume with the result of the ad request.
 * @param sdkPriority The priority of the SDK provider.
 * @param adTypePriority The priority of the ad format.
 * @param configuration The configuration of the ad placement.
 * @param adRequest The configuration of the ad request.
 * @param manager The instance of the mediation manager.
 */
internal class LoadNativeCustomFormatAdCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback> {
    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6. The failure is logged, with errorLog "null".
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.NATIVE_CUSTOM,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    override fun onSuccess(ad: MediationNativeCustomFormatAd): MediationCallback? {
        // This resumes on every success callback, with no completion check. The entry is stamped
        // with the load time and copies isHeadersBinding from configuration.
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
            AdType.NATIVE_CUSTOM,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // This yields null when no wrapper or adsEventsListener is registered for adRequest, so no
        // events are forwarded.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // Unlike the native ad loggers, neither callback here receives the ad. The impression
            // callback takes manager and adRequest.
            AdListenerReceiver(
                externalListener = it,
                onAdClicked = NativeCustomAdClickLogger(configuration),
                onAdImpressed = NativeCustomImpressionCallback(
                    manager,
                    adRequest,
                    configuration,
                )
            )
        }
    }
}
