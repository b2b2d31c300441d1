/*
 * Lists the ad formats the mediation layer handles. Gson reads each JSON name in @SerializedName
 * into its constant, and value holds a second string, which differs from that name only for
 * REWARDED_INTERSTITIAL.
 */
package com.dorvador.sdk.mediation

import com.google.gson.annotations.SerializedName

enum class AdType(val value: String) {
    @SerializedName("native") NATIVE("native"),
    @SerializedName("banner") BANNER("banner"),
    @SerializedName("interstitial") INTERSTITIAL("interstitial"),
    @SerializedName("rewarded") REWARDED("rewarded"),
    @SerializedName("rewarded_inter") REWARDED_INTERSTITIAL("rewarded_interstitial"),
    @SerializedName("appopen") APP_OPEN("appopen"),
    @SerializedName("unifiedAoi") UNIFIED_AOI("unifiedAoi"),
    @SerializedName("unified") UNIFIED("unified"),
    @SerializedName("nativeCustom") NATIVE_CUSTOM("nativeCustom"),
    @SerializedName("video") VIDEO("video")
}
