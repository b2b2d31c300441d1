package com.dorvador.sdk.mediation

/**
 * The outcome of one ad partner's initialization; description carries the failure reason.
 */
data class AdapterStatus(
    val adPartnerName: String,
    val isInitialized: Boolean,
    val description: String? = null
)
