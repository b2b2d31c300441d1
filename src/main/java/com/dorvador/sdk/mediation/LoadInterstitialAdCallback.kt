package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * A Kotlin callback class that handles the loading of an interstitial ad.
 *
 * @param continuation The continuation to resume with the result of the ad request.
 * @param sdkPriority The priority of the SDK provider.
 * @param adTypePriority The priority of the ad format.
 * @param configuration The configuration of the ad placement.
 * @param adRequest The configuration of the ad request.
 * @param manager The instance of the mediation manager.
 */
internal class LoadInterstitialAdCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationInterstitialAd, MediationCallback> {

    /**
     * Called when an interstitial ad fails to load.
     *
     * @param error The error that occurred while loading the ad.
     */
    override fun onFailure(error: AdError?) {
        // A show failure comes here after the load has answered; it is dropped. A null error
        // resumes as internal error 6, and is logged with errorLog "null".
        if (continuation.isCompleted) return
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        // Log the response event with the error message
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.INTERSTITIAL,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    /**
     * Called when an interstitial ad is successfully loaded.
     *
     * @param ad The loaded interstitial ad.
     */
    override fun onSuccess(ad: MediationInterstitialAd): MediationCallback? {
        // The result is delivered before logging, so the waiting request already holds the entry
        // even if the log call throws. The timestamp records when the load finished.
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
            AdType.INTERSTITIAL,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // This yields null when no wrapper or interstitial listener is registered for adRequest.
        // Only the impression task gets manager and adRequest, which it needs to act on the cache.
        // Check if the interstitial ad events listener is not null
        return manager.listenersMap[adRequest]?.interstitialAdEventsListener?.let {
            // Return an interstitial ad listener receiver with the listener and click and
            // impression loggers
            InterstitialAdListenerReceiver(
                eventsListener = it,
                onAdClicked = AdClickedTask(configuration),
                onAdImpressed = AdImpressionTask(configuration, manager, adRequest)
            )
        }
    }
}
