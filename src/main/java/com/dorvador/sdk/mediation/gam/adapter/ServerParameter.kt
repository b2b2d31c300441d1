package com.dorvador.sdk.mediation.gam.adapter

/**
 * placementId must be passed even if null, and yieldGroupBidPriceRange defaults to null.
 */
data class ServerParameter(
    val placementId: String?,
    val yieldGroupBidPriceRange: String? = null,
)
