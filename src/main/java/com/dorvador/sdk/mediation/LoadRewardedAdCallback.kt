/*
 * Turns the outcome of one rewarded ad load into the result of a suspended coroutine. A failure
 * resumes the continuation with the error, and a success resumes it with a cache entry; each then
 * logs a response event. On success it also looks up the rewarded listener registered for the
 * request and returns a receiver that wraps it with click, impression and video-closed callbacks.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * The two priorities and the request's placement are copied unchanged into the CacheEntry built on
 * success.
 */
internal class LoadRewardedAdCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) :
    MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6 and is logged with errorLog "null".
        // A show failure after the load has answered is dropped.
        if (continuation.isCompleted) return
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        // The event is logged after resuming and records error.toString() with the placement, ad
        // unit and sdk_name.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.REWARDED,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            errorLog = mapOf("errorLog" to error.toString())
        )
    }

    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        // The entry is stamped with System.currentTimeMillis() at load time, along with the
        // header-binding flag from configuration.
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
            AdType.REWARDED,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
        )
        // This yields null when no wrapper or rewarded listener is registered for adRequest, so
        // the adapter gets no receiver.
        return manager.listenersMap[adRequest]?.rewardedAdEventsListener?.let {
            // The impression and video-closed callbacks receive the loaded ad, manager and
            // adRequest, while the click callback receives only configuration.
            RewardedAdListenerReceiver(
                it,
                RewardedClickCallback(configuration),
                RewardedImpressionCallback(
                    ad,
                    manager,
                    adRequest,
                    configuration,
                ),
                onVideoClosed = RewardedAdCacheCallback(ad, manager, adRequest)
            )
        }
    }
}
