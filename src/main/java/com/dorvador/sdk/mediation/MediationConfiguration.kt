/*
 * Records one adapter's id, initialization state, integration version and custom-adapter flag.
 */
package com.dorvador.sdk.mediation

data class MediationConfiguration(
    val id: String,
    var isInitialized: Boolean? = false,
    val integrationVersion: String?,
    val fromCustomAdapter: Boolean,
)
