package com.dorvador.sdk.mediation

/**
 * Identifies the ad unit, placement and SDK of a served ad, for counting its views.
 */
data class AdCacheMap(
    val adUnitId: String,
    val placementId: String,
    val tag: String
)
