package com.dorvador.sdk.mediation

/**
 * Runs as a click callback; each call logs one AD_CLICKED event.
 */
class NativeAdClickLogger(private val adConfiguration: MediationAdConfiguration, private val nativeAd: MediationNativeAd) : () -> Unit {
    override fun invoke() {
        val map = mutableMapOf<String, String>()
        // A missing headline or body is logged as empty; each is cut to 100 characters.
        map["headline"] = nativeAd.headLine.orEmpty().take(100)
        map["body"] = nativeAd.body.orEmpty().take(100)
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_CLICKED,
            AdType.NATIVE,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name,
            params = map
        )
    }
}
