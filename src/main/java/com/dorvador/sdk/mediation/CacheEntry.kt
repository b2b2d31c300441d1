package com.dorvador.sdk.mediation

/**
 * One cached ad with the priorities, request time and ad unit that AdsCache sorts, expires and
 * matches by.
 */
data class CacheEntry(
    val sdkPriority: Double,
    val adTypePriority: Double,
    val ad: Ad,
    val requestTimeInMs: Long,
    val adUnitId: String,
    val placement: String? = null,
    val fromHeaderBiddingSdk: Boolean = false
) {

}
