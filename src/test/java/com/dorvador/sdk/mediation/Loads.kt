package com.dorvador.sdk.mediation

import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory

/** The app's part for the load tests: starts the SDK once per class on a config, loads through DorvaDorAdLoader. */
object Loads {
    private var started = false

    fun start(configResource: String) {
        StandInInventory.clear()
        TestHost.startWorkManager()
        if (started) return
        TestHost.publishConfig(javaClass.getResource(configResource)!!.readText())
        var done = false
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { done = true }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { done }
        started = true
    }

    fun put(adUnitId: String, format: Creative.Format, fill: Creative.() -> Unit = {}) =
        StandInInventory.put(adUnitId, Creative(format).apply(fill))

    /** Loads [placement] with every events listener set to [events]; returns once the listener has its answer. */
    fun load(placement: String, events: Events = Events(), request: AdRequestConfiguration.Builder.() -> Unit = {}): Loaded {
        val loaded = Loaded()
        DorvaDorAdLoader.builder().withAdsListener(loaded).withAdsEventsListener(events)
            .withInterstitialAdEventsListener(events).withRewardedAdEventsListener(events)
            .withAppOpenAdEventsListener(events).build()
            .loadAd(AdRequestConfiguration.builder(TestHost.context, placement).apply(request).build())
        TestHost.idleUntil { loaded.callback != null || loaded.error != null }
        return loaded
    }
}

/** What a load answered: the name of the typed callback and its ad, or the error. */
class Loaded : MediationAdListener() {
    var callback: String? = null
    var ad: Ad? = null
    var error: AdError? = null

    private fun got(name: String, ad: Ad) { callback = name; this.ad = ad }
    override fun onBannerAdLoaded(ad: MediationBannerAd) = got("banner", ad)
    override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) = got("interstitial", ad)
    override fun onNativeAdLoaded(ad: MediationNativeAd) = got("native", ad)
    override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) = got("custom", ad)
    override fun onRewardedAdLoaded(ad: MediationRewardedAd) = got("rewarded", ad)
    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) = got("appOpen", ad)
    override fun onFailure(adError: AdError) { error = adError }
}

/** Every events listener in one, recording what a shown ad reports, in order. */
class Events : AppOpenAdEventsListener, RewardedAdEventsListener {
    val seen = mutableListOf<String>()
    override fun onAdClicked() { seen += "click" }
    override fun onAdImpression() { seen += "impression" }
    override fun onAdOpened() { seen += "open" }
    override fun onAdClosed() { seen += "close" }
    override fun onFailure(adError: AdError) { seen += "failure ${adError.code}" }
    override fun onVideoStart() { seen += "start" }
    override fun onVideoComplete() { seen += "complete" }
    override fun onVideoClosed() { seen += "closed" }
    override fun onUserEarnedReward(reward: Reward) { seen += "reward ${reward.amount}" }
}
