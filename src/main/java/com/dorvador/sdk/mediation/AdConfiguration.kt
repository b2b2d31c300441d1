/*
 * Holds an ad configuration: id, settings, SDK version and refresh minutes.
 */
package com.dorvador.sdk.mediation

data class AdConfiguration(
    val id: String,
    val config: Config,
    val sdkVersion: String,
    val refreshTimeInMinutes: Int
)
