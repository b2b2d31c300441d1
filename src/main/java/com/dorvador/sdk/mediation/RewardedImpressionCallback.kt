/*
 * Invoked as a no-argument function when a rewarded ad makes an impression; it may request
 * caching, then logs the impression.
 */
package com.dorvador.sdk.mediation

class RewardedImpressionCallback(
    private val rewardedAd: MediationRewardedAd,
    private val mediationManager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration,
    private val adConfiguration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        // Ads whose sdk is SDK.APPLOVIN skip the cache request here; every other SDK triggers
        // cacheAdAfterAdImpression for this request configuration.
        if (rewardedAd.sdk != SDK.APPLOVIN) {
            mediationManager.cacheAdAfterAdImpression(requestConfiguration)
        }

        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_IMPRESSION,
            AdType.REWARDED,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
    }
}
