package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.util.sdkDebugLog

/**
 * Receives the result of one load: the typed onXAdLoaded for the served ad, or onFailure. The
 * typed callbacks only log by default, so a listener overrides the formats it loads.
 */
abstract class MediationAdListener {
    open fun onBannerAdLoaded(ad: MediationBannerAd) = loaded(ad)
    open fun onInterstitialAdLoaded(ad: MediationInterstitialAd) = loaded(ad)
    open fun onNativeAdLoaded(ad: MediationNativeAd) = loaded(ad)
    open fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) = loaded(ad)
    open fun onRewardedAdLoaded(ad: MediationRewardedAd) = loaded(ad)
    open fun onAppOpenAdLoaded(ad: MediationAppOpenAd) = loaded(ad)
    abstract fun onFailure(adError: AdError)

    private fun loaded(ad: Ad) = sdkDebugLog("CustomMediationEvent", "${ad.sdk.name} ${ad.adType.name} ad loaded")
}
