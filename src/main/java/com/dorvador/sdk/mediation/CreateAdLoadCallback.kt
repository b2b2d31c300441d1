package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * An ad load callback that handles the success and failure of an ad request.
 * @param continuation The continuation to resume with the result of the ad request.
 * @param sdkPriority The priority of the SDK that made the ad request.
 * @param adTypePriority The priority of the ad based on its ad format.
 * @param configuration The mediation ad configuration.
 * @param adRequest The ad request configuration.
 * @param adType The type of ad that was requested.
 * @param manager The mediation manager.
 */
internal class CreateAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val adType: AdType,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<Ad, MediationCallback> {
    /**
     * Called when an ad request fails.
     * @param error The ad error that occurred.
     */
    override fun onFailure(error: AdError?) {
        // Check if the continuation has already been completed
        if (continuation.isCompleted) return
        // Resume the continuation with an AdFailure result; a null error counts as internal error 6
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        // Log the ad response event
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            adType,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    /**
     * Called when an ad is successfully loaded.
     * @param ad The loaded ad.
     */
    override fun onSuccess(ad: Ad): MediationCallback? {
        // Check if the continuation has already been completed
        if (continuation.isCompleted) return null
        // Resume the continuation with an AdSuccess result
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
        // Log the ad response event
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            adType,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // Get the listeners wrapper for the ad request
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // Return an AdListenerReceiver with the listeners and callbacks
            AdListenerReceiver(externalListener = it, onAdClicked = {
                // Log the ad clicked event
                AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_CLICKED,
                    adType,
                    configuration.placement.id,
                    configuration.adUnitId,
                    sdkName = configuration.sdk_name
                )
            }, onAdImpressed = {
                // Cache the ad and log the ad impression event
                manager.cacheAdAfterAdImpression(adRequest)
                AdLogger.logEvent(
                    configuration.reqId,
                    EventType.AD_IMPRESSION,
                    adType,
                    configuration.placement.id,
                    configuration.adUnitId,
                    sdkName = configuration.sdk_name
                )
            })
        }
    }
}
