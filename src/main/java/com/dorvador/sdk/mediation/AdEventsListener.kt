package com.dorvador.sdk.mediation

/**
 * Events of a shown ad, as the app hears them.
 */
interface AdEventsListener {
    fun onAdClicked()
    fun onAdImpression()
}

interface InterstitialAdEventsListener : AdEventsListener {
    fun onAdOpened()
    fun onAdClosed()
}

interface AppOpenAdEventsListener : InterstitialAdEventsListener {
    fun onFailure(adError: AdError)
}

interface RewardedAdEventsListener : AdEventsListener {
    fun onVideoStart()
    fun onVideoComplete()
    fun onVideoClosed()
    fun onUserEarnedReward(reward: Reward)
}

/**
 * Told whether a cache fill left an ad for the placement.
 */
interface AdsCacheEventListener {
    fun onAdCached()
    fun onFailure(adError: AdError)
}
