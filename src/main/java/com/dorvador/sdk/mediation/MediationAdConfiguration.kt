/*
 * Holds the inputs for one mediated ad request: the identifiers, target SDK and Android context
 * are required, every other field is optional with null defaults, and ttl defaults to 0.
 */
package com.dorvador.sdk.mediation

import android.content.Context

data class MediationAdConfiguration(
    val reqId: String,
    val placement: Placement,
    val sdk_name: SDK,
    val context: Context,
    val adUnitId: String,
    val adTargeting: Map<String, String?>? = null,
    val adSlot: String? = null,
    val nativeCustomFormatId: List<String>? = null,
    val minAdDuration: Int? = null,
    val maxAdDuration: Int? = null,
    val adSize: List<MediationAdSize>? = null,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String, String>? = null,
    val adaptiveAdWidth: Int? = null,
    val adaptiveType: String? = null,
    val adaptiveAdHeight: Int? = null,
    val ttl: Long = 0,
    val mmPartner: String? = null,
    var isHeadersBinding: Boolean = false,
    val eCPM: Double? = null,
)
