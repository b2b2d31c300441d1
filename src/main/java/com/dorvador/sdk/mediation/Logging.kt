/*
 * Value holder for logging settings; only the on/off flag and event-type list lack defaults.
 */
package com.dorvador.sdk.mediation

data class Logging(
    val isLogEnabled: Boolean,
    val enabledAdEventTypes: List<String>?,
    val enabledAdTypes: Map<String, List<String>>? = null,
    val uploadImmediately: Boolean = false,
    val batchSize: Int = 50
)
