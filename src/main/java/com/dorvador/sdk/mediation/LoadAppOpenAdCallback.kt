package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * A Kotlin callback class that handles the loading of an app open ad.
 *
 * @param continuation The continuation to resume with the result of the ad request.
 * @param sdkPriority The priority of the SDK provider.
 * @param adTypePriority The priority of the ad format.
 * @param configuration The configuration of the ad placement.
 * @param adRequest The configuration of the ad request.
 * @param manager The instance of the mediation manager.
 */
internal class LoadAppOpenAdCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {
    /**
     * Called when an app open ad fails to load.
     *
     * @param error The error that occurred while loading the ad.
     */
    override fun onFailure(error: AdError?) {
        // A continuation may be resumed only once, and a second resume throws
        // IllegalStateException. Late or repeated callbacks, and ones arriving after cancellation,
        // are therefore dropped here without logging.
        if (continuation.isCompleted) return
        // A null error resumes as internal error 6. The response event below is still logged, with
        // "null" as the errorLog text.
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        // Log an ad response event with the error message
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.APP_OPEN,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    /**
     * Called when an app open ad is successfully loaded.
     *
     * @param ad The loaded app open ad.
     */
    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {
        // This is the same once-only guard. Returning null also means no listener receiver is
        // attached to an ad that arrives late.
        if (continuation.isCompleted) return null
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
        // Log an ad response event
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.APP_OPEN,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // This yields null when no AdListenersWrapper is registered for adRequest or it holds no
        // app open listener. The SDK then gets no receiver for click or impression events.
        // Check if the app open ad events listener is not null
        return manager.listenersMap[adRequest]?.appOpenAdEventsListener?.let {
            // Return an AppOpenAdListenerReceiver with the listener and click and impression loggers
            AppOpenAdListenerReceiver(
                externalListener = it,
                onAdClicked = AdClickedLogger(configuration),
                onAdImpressed = AdImpressionLogger(configuration)
            )
        }
    }
}
