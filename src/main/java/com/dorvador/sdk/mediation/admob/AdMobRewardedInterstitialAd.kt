/*
 * Loads and shows one AdMob rewarded interstitial ad behind the MediationRewardedAd interface.
 * loadAd stores the ad, registers this object for its full-screen events and keeps the rewarded
 * callback returned by onSuccess. showAd requires the stored ad and an Activity context, and the
 * reward listener sets rewardEarned, which dismissal reads before reporting completion. Paid-event
 * logging is attached to the ad only when an impression arrives, using the configuration's request
 * id, placement and ad unit.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class AdMobRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Set on load and cleared on load failure or destroy; showAd and the paid-listener hookup both
     * skip their work when it is null.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Only the reward listener sets it to true; dismissal reads it.
     */
    private var rewardEarned = false
    override var mediationCallback: MediationRewardedCallback? = null

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                    // Code 201 marks a load failure; the LoadAdError details are not forwarded.
                    AdmobLoadErrors.notifyFailure(
                        201,
                        "Failed to load ad",
                        callback
                    )
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    // Routes the ad's full-screen events to this object's overrides.
                    rewardedInterstitialAd?.fullScreenContentCallback = this@AdMobRewardedInterstitialAd
                    // A returned callback that is not a MediationRewardedCallback becomes null, so
                    // events are then dropped.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedInterstitialAd) as? MediationRewardedCallback
                }
            })
    }

    override fun destroy() {
        rewardedInterstitialAd = null
    }

    override val adType: AdType get() = AdType.REWARDED_INTERSTITIAL

    /**
     * Fixed at construction from the configuration.
     */
    override val eCPM: Double? = mediationAdConfiguration.eCPM

    override val sdk: SDK get() = SDK.ADMOB

    override val ttl: Long get() = mediationAdConfiguration.ttl

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    /**
     * Complete is reported on dismissal only once the reward was earned.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        if (rewardEarned) mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Show failures use code 202 and go to the load callback.
        AdmobLoadErrors.notifyFailure(
            202,
            "Failed to show ad",
            callback
        )
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
        // Each impression reassigns the listener, replacing the previous one. It logs AD_ECPM
        // tagged with this adapter's adType and sdk, with valueMicros in millionths of the
        // currency unit, so 250000 means 0.25.
        rewardedInterstitialAd?.onPaidEventListener = OnPaidEventListener { adValue ->
            AdLogger.logEvent(
                reqId = mediationAdConfiguration.reqId,
                eventType = EventType.AD_ECPM,
                adType = adType,
                placementId = mediationAdConfiguration.placement.id,
                adUnitId = mediationAdConfiguration.adUnitId,
                sdkName = sdk,
                params = mutableMapOf<String,String>().apply {
                    put("valueMicros", adValue.valueMicros.toString())
                    put("currencyCode", adValue.currencyCode)
                    put("precision", adValue.precisionType.toString())
                },
                configuration = mediationAdConfiguration
            )
        }

    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * No ad, or a context that is not an Activity, ends in code 202 instead of showing.
     */
    override fun showAd(context: Context) {
        rewardedInterstitialAd?.let { rewardedInterstitialAd ->
            (context as? Activity)?.let { activity ->
                rewardedInterstitialAd.show(
                    activity,
                    OnUserEarnedRewardListener { rewardItem ->
                        rewardEarned = true
                        mediationCallback?.onUserEarnedReward(
                            Reward(
                                rewardItem.amount
                            )
                        )
                    }
                )
            } ?: AdmobLoadErrors.notifyFailure(
                202,
                "Failed to show ad",
                callback
            )
        } ?: AdmobLoadErrors.notifyFailure(
            202,
            "Failed to show ad",
            callback
        )
    }
}
