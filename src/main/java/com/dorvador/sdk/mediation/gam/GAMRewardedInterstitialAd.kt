/*
 * Adapts a Google Ad Manager rewarded interstitial ad to the mediation layer's MediationRewardedAd
 * contract, with the same flow as the plain rewarded variant but using the rewarded-interstitial
 * load and callback types. loadAd fetches the ad and, on success, stores it, points its
 * full-screen callback here and saves the callback returned by onSuccess. Later playback events
 * reach the mediation layer through that saved callback. showAd plays the stored ad on an Activity
 * and records whether a reward was granted, which shapes what dismissal reports. Paid-event
 * revenue is logged through AdLogger once an impression has occurred.
 */
package com.dorvador.sdk.mediation.gam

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
import com.dorvador.sdk.mediation.admob.AdmobLoadErrors.notifyFailure
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class GAMRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(),
    MediationRewardedAd {

    /**
     * Non-null only between a successful load and destroy; a failed load also clears it, so showAd
     * then reports a show failure.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Flipped to true by the reward listener in showAd and never cleared here.
     */
    private var rewardEarned = false
    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL
    override val sdk: SDK
        get() = SDK.GAM
    override var mediationCallback: MediationRewardedCallback? = null
    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    /**
     * Initialised from the configuration; as a var it may be overwritten elsewhere.
     */
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    override fun destroy() {
        this.rewardedInterstitialAd = null
    }

    fun loadAd() {
        val adRequest: AdManagerAdRequest =
            getAdRequest(mediationAdConfiguration, mediationAdConfiguration.adTargeting)
        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedInterstitialAd = null
                    notifyFailure(201, "Failed to load ad", callback)
                }

                override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                    // Qualified with the outer class because the parameter shadows the field of
                    // the same name.
                    this@GAMRewardedInterstitialAd.rewardedInterstitialAd =
                        rewardedInterstitialAd
                    rewardedInterstitialAd.fullScreenContentCallback =
                        this@GAMRewardedInterstitialAd
                    // Null if onSuccess returns something other than a MediationRewardedCallback,
                    // which silently disables the start, click, impression, reward and close
                    // forwards below.
                    mediationCallback =
                        callback.onSuccess(this@GAMRewardedInterstitialAd) as? MediationRewardedCallback
                }
            }
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // onVideoComplete follows onVideoClosed once the reward was earned; an early close is
        // not a completed view.
        mediationCallback?.onVideoClosed()
        if (rewardEarned) mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        notifyFailure(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        // Registering the listener here means revenue is captured only after an impression; each
        // paid event is turned into a map of micros, currency and precision strings, printed, and
        // sent to AdLogger as AD_ECPM with this request's placement and ad unit ids.
        rewardedInterstitialAd?.setOnPaidEventListener {
            val paidEventParams = mapOf(
                "valueMicros" to it.valueMicros.toString(),
                "currencyCode" to it.currencyCode,
                "precision" to it.precisionType.toString()
            )
            paidEventParams.toString().log("ad impression ecpm")
            AdLogger.logEvent(
                reqId = mediationAdConfiguration.reqId,
                eventType = EventType.AD_ECPM,
                adType = adType,
                placementId = mediationAdConfiguration.placement.id,
                adUnitId = mediationAdConfiguration.adUnitId,
                sdkName = sdk,
                configuration = mediationAdConfiguration,
                params = paidEventParams
            )
        }
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    override fun showAd(context: Context) {
        // Null if nothing is loaded or the context is not an Activity; for example, calling with
        // an application context after a successful load still ends in notifyFailure.
        val ad = rewardedInterstitialAd?.let { if (context is Activity) it else null }
        ad?.let {
            it.fullScreenContentCallback = this
            // Casting is sound here since only an Activity context lets the ad through the check
            // above.
            it.show(context as Activity) {
                // Recorded before forwarding the reward so that dismissal afterwards also reports
                // onVideoComplete.
                rewardEarned = true
                mediationCallback?.onUserEarnedReward(
                    Reward(it.amount)
                )
            }
        } ?: notifyFailure(202, "Failed to show ad", callback)
    }
}
