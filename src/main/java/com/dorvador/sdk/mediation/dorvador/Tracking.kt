/*
 * Click and impression strings, read by Gson from JSON keys click and imp.
 */
package com.dorvador.sdk.mediation.dorvador

import com.google.gson.annotations.SerializedName

data class Tracking(
    @SerializedName("click") val click: List<String>? = null,
    @SerializedName("imp") val impression: List<String>? = null,
)
