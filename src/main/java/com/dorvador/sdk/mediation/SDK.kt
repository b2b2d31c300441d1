/*
 * Enumerates the ad networks an adapter entry can name; Gson maps each constant to and from the
 * string in its SerializedName, so JSON must use those strings, not the constant names.
 */
package com.dorvador.sdk.mediation

import com.google.gson.annotations.SerializedName

/**
 * Enum class to give a prefered SDK.
 */
enum class SDK {

    @SerializedName("admob")
    ADMOB,
    
    @SerializedName("meta")
    META,
    
    @SerializedName("gam")
    GAM,

    @SerializedName("amazon")
    AMAZON,

    @SerializedName("amazon_direct")
    AMAZON_DIRECT,

    @SerializedName("dorvador")
    DORVADOR,

    @SerializedName("liftoff")
    LIFTOFF,

    @SerializedName("headerBiddingAdapter")
    HEADER_BIDDING,

    @SerializedName("applovin")
    APPLOVIN

}
