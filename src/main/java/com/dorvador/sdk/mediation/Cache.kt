package com.dorvador.sdk.mediation

/**
 * Loaded ads kept per key (a placement id) until used or expired.
 */
interface Cache {
    fun doesAdExistForSdk(key: String, sdk: SDK, adUnitId: String, adType: AdType): Boolean
    fun exists(key: String): Boolean
    fun getAdOrNullForAdUnitId(adUnitId: String, placement: String?): CacheEntry?
    fun getOrNull(key: String, bidPriceRange: String? = null): CacheEntry?
    fun getOrNullAdFromHeaderBidding(key: String, bidPriceRange: String?): CacheEntry?
    fun put(key: String, ad: CacheEntry): Boolean
}
