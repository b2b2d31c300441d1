package com.dorvador.sdk.mediation.dorvador

/**
 * Clicks and impressions of the ad shown in DorvadorInterstitialAdView.
 */
internal interface DorvaDorInterstitialViewListener {
    fun onAdClicked()
    fun onAdImpression()
}
