package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK

/**
 * A GAM native ad; its assets, price and view binding live in the mapper.
 */
class GAMNativeAd(override val mapper: MediationNativeAdMapper, override val ttl: Long) : MediationNativeAd {
    override val sdk: SDK = SDK.GAM
    override var eCPM: Double?
        get() = mapper.eCPM
        set(value) {
            mapper.eCPM = value
        }
}
