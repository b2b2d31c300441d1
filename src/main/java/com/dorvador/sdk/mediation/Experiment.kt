/*
 * Describes one experiment: its id, on/off state, duration, optional value and decay.
 */
package com.dorvador.sdk.mediation

data class Experiment(
    val id: String,
    val isEnabled: Boolean,
    val durationInMinutes: Int = 0,
    val value: String? = null,
    val decayRateInDays: Int? = 1
)
