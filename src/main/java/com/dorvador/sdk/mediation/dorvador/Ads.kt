package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/**
 * The ad server's answer for an interstitial, read by Gson.
 */
data class InterstitialAd(
    val htmlContent: String? = null,
    val tracking: Tracking? = null,
)

/**
 * The ad server's answer for a native ad, read by Gson. clickUrl is the page a click opens; logo is
 * the advertiser's icon URL.
 */
data class NativeAd(
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val clickUrl: String? = null,
    val logo: String? = null,
    val mediaContent: MediaContent? = null,
    val tracking: Tracking? = null,
)
