package com.dorvador.sdk.mediation

/**
 * Runs as a click callback; each call logs one AD_CLICKED event.
 */
class NativeAdClickLogger(private val adConfiguration: MediationAdConfiguration, private val nativeAd: MediationNativeAd) : () -> Unit {
    override fun invoke() {
        val map = mutableMapOf<String, String>()
        // Throws if headline or body is null; each is cut to 100 characters.
        map["headline"] = nativeAd.headLine!!.take(100)
        map["body"] = nativeAd.body!!.take(100)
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
