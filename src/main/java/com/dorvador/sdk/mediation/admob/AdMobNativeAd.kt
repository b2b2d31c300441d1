package com.dorvador.sdk.mediation.admob

import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK

/**
 * An AdMob native ad; its assets, price and view binding live in the mapper.
 */
class AdMobNativeAd(override val mapper: MediationNativeAdMapper, override val ttl: Long) : MediationNativeAd {
    override val sdk: SDK = SDK.ADMOB
}
