/*
 * Invoked as a () -> Unit for a native ad impression. It first asks the mediation manager to cache
 * another ad for the same request configuration. It then logs AD_IMPRESSION with the trimmed
 * headline and body.
 */
package com.dorvador.sdk.mediation

class NativeAdImpressionLogger(private val mediationManager: DorvaDorMediationManager, private val requestConfiguration: AdRequestConfiguration, private val adConfiguration: MediationAdConfiguration, private val nativeAd: MediationNativeAd) : () -> Unit {
    override fun invoke() {
        // Caching runs before logging, so an exception thrown here skips the impression event.
        mediationManager.cacheAdAfterAdImpression(requestConfiguration)

        val map = mutableMapOf<String, String>()
        // Headline and body are cut to 100 characters for the log metadata; a missing one is empty.
        map["headline"] = nativeAd.headLine.orEmpty().take(100)
        map["body"] = nativeAd.body.orEmpty().take(100)
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_IMPRESSION,
            AdType.NATIVE,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
            params = map
        )
    }
}
