package com.dorvador.sdk.mediation

/**
 * Answers one load. onSuccess returns the callback that receives the ad's later events, or null
 * when nobody listens.
 */
interface MediationAdLoadCallback<in T, out C> {
    fun onSuccess(ad: T): C?
    fun onFailure(error: AdError?)
}

/**
 * Events of a shown ad, reported by the adapter.
 */
interface MediationCallback {
    fun onAdClicked()
    fun onAdImpression()
}

interface MediationInterstitialCallback : MediationCallback {
    fun onAdOpened()
    fun onAdClosed()
}

interface MediationAppOpenCallback : MediationInterstitialCallback {
    fun onFailure(error: AdError)
}

interface MediationRewardedCallback : MediationCallback {
    fun onVideoStart()
    fun onVideoComplete()
    fun onVideoClosed()
    fun onUserEarnedReward(reward: Reward)
}

data class Reward(val amount: Int)
