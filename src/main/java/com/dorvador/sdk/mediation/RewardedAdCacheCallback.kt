package com.dorvador.sdk.mediation

/**
 * Runs once a rewarded ad is closed. AppLovin rewarded ads are cached again here rather than at
 * their impression.
 */
internal class RewardedAdCacheCallback(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration
) : () -> Unit {
    override fun invoke() {
        cacheRewardedAdIfApplovin(ad, manager, adRequest)
    }
}
