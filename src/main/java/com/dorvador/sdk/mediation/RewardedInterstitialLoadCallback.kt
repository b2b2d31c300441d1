/*
 * Turns the result of one rewarded-interstitial load from a mediated SDK into an AdResult that
 * resumes the loader suspended on continuation, then logs an AD_RESPONSE event for that request.
 * On success the ad goes into a CacheEntry with the priorities passed in. The listener that the
 * manager keeps in listenersMap under the same AdRequestConfiguration is then wrapped, so clicks,
 * impressions and closing pass through SDK actions before reaching the app.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Each instance serves one load attempt, since its continuation can be resumed only once.
 */
class RewardedInterstitialLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6. The response is logged either way, with
        // errorLog "null" when error is null. A show failure after the load has answered is dropped.
        if (continuation.isCompleted) return
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        AdLogger.logEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.REWARDED_INTERSTITIAL,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            params = mapOf("errorLog" to "$error")
        )
    }

    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        // The request time is read at the moment of success, so it records when the ad became
        // available, not when loading began.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority = sdkPriority,
                    adTypePriority = adTypePriority,
                    ad = ad,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = configuration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.REWARDED_INTERSTITIAL,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name
        )

        // A missing entry or a wrapper without a rewarded listener makes this return null, so no
        // event callback is attached.
        return manager.listenersMap[adRequest]?.rewardedAdEventsListener?.let {
            // The closing callback gets the ad, manager and request, while the click action needs
            // only the configuration.
            RewardedAdListenerReceiver(
                externalListener = it,
                onAdClicked = RewardedClickCallback(
                    adConfiguration = configuration
                ),
                onAdImpressed =  RewardedImpressionCallback(
                    rewardedAd = ad,
                    mediationManager = manager,
                    requestConfiguration = adRequest,
                    adConfiguration = configuration,
                ),
                onVideoClosed = RewardedAdCacheCallback(ad = ad, manager = manager, adRequest = adRequest)
            )
        }
    }
}
