/*
 * Loads and shows one AdMob rewarded ad behind the MediationRewardedAd interface. loadAd requests
 * the ad; on success it stores it, registers this object as its full-screen callback and keeps the
 * MediationRewardedCallback returned by onSuccess. showAd needs a loaded ad and an Activity. The
 * full-screen overrides then forward start, click, impression and close events, and the reward
 * flag set during showing decides whether complete is also sent. Load and show failures both go
 * through AdmobLoadErrors with the load callback.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdType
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
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by the reward listener in showAd and read on dismissal.
     */
    private var rewardEarned = false
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override var mediationCallback: MediationRewardedCallback? = null
    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    // Code 201 marks a load failure; the AdMob error itself is not passed on.
                    AdmobLoadErrors.notifyFailure(
                        201,
                        "Failed to load ad",
                        callback
                    )
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    // Without this registration, the overrides below would never receive the ad's
                    // show events.
                    rewardedAd?.fullScreenContentCallback = this@AdMobRewardedAd
                    // If onSuccess returns a callback of another type, the cast gives null and
                    // every later event is dropped.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedAd) as? MediationRewardedCallback
                }
            })
    }

    /**
     * Only drops the reference, after which showAd reports failure.
     */
    override fun destroy() {
        rewardedAd = null
    }

    override val adType: AdType get() = AdType.REWARDED

    override val sdk: SDK get() = SDK.ADMOB

    override val ttl: Long get() = mediationAdConfiguration.ttl

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()

    }

    /**
     * Every dismissal reports closed; complete follows only once the reward was earned.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        if (rewardEarned) mediationCallback?.onVideoComplete()

    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // A show failure reports code 202 through the load callback rather than mediationCallback.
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

    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()

    }

    /**
     * Two cases end in code 202: no loaded ad, or a context that is not an Activity, such as an
     * application context.
     */
    override fun showAd(context: Context) {
        rewardedAd?.let { rewardedAd ->
            (context as? Activity)?.let { activity ->
                rewardedAd.show(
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
