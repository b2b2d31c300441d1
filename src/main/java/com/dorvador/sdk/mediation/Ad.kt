package com.dorvador.sdk.mediation

/**
 * An ad loaded by an adapter. ttl is in milliseconds from the load; AdsCache drops the ad after it.
 */
interface Ad {
    val adType: AdType
    val sdk: SDK
    val ttl: Long
    val eCPM: Double?
    fun destroy()
}
