/*
 * Adapts an adapter's MediationCallback events to the app's listener types, one receiver per
 * format. Click and impression pass through the base class, which runs its logging hook before the
 * app's listener; the format subclasses forward their own events unchanged. The rewarded receiver
 * also carries a close hook.
 */
package com.dorvador.sdk.mediation

/**
 * Hands an adapter's events to the app's listener; onAdClicked and onAdImpressed log the event
 * first.
 */
open class AdListenerReceiver(
    private val externalListener: AdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpressed: () -> Unit,
) : MediationCallback {
    /**
     * The hook runs first, so the event is logged even if the app's listener throws.
     */
    override fun onAdClicked() {
        onAdClicked.invoke()
        externalListener.onAdClicked()
    }

    override fun onAdImpression() {
        onAdImpressed.invoke()
        externalListener.onAdImpression()
    }
}

class InterstitialAdListenerReceiver(
    private val eventsListener: InterstitialAdEventsListener,
    onAdClicked: () -> Unit,
    onAdImpressed: () -> Unit,
) : AdListenerReceiver(eventsListener, onAdClicked, onAdImpressed), MediationInterstitialCallback {
    /**
     * Opened and closed reach the app with no hook; only click and impression are logged.
     */
    override fun onAdOpened() = eventsListener.onAdOpened()
    override fun onAdClosed() = eventsListener.onAdClosed()
}

class AppOpenAdListenerReceiver(
    private val externalListener: AppOpenAdEventsListener,
    onAdClicked: () -> Unit,
    onAdImpressed: () -> Unit,
) : AdListenerReceiver(externalListener, onAdClicked, onAdImpressed), MediationAppOpenCallback {
    override fun onAdOpened() = externalListener.onAdOpened()
    override fun onAdClosed() = externalListener.onAdClosed()
    override fun onFailure(error: AdError) = externalListener.onFailure(error)
}

/**
 * onVideoClosed runs once the rewarded ad is closed and off the screen.
 */
class RewardedAdListenerReceiver(
    private val externalListener: RewardedAdEventsListener,
    onAdClicked: () -> Unit,
    onAdImpressed: () -> Unit,
    private val onVideoClosed: () -> Unit,
) : AdListenerReceiver(externalListener, onAdClicked, onAdImpressed), MediationRewardedCallback {
    override fun onVideoStart() = externalListener.onVideoStart()
    override fun onVideoComplete() = externalListener.onVideoComplete()
    /**
     * The app hears the close before the hook runs, such as a RewardedAdCacheCallback caching a
     * rewarded ad again.
     */
    override fun onVideoClosed() {
        externalListener.onVideoClosed()
        onVideoClosed.invoke()
    }
    override fun onUserEarnedReward(reward: Reward) = externalListener.onUserEarnedReward(reward)
}
