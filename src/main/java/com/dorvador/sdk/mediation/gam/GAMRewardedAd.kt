/*
 * Wraps a Google Ad Manager rewarded ad so the mediation layer can load, show and track it as a
 * MediationRewardedAd. loadAd sends the request; on success it stores the ad, registers this
 * object as the full-screen callback, and keeps the result of onSuccess as the callback for later
 * playback events. A load failure goes through notifyFailure instead. showAd needs a prior
 * successful load and an Activity, and its reward listener sets a flag that the dismissal handler
 * reads to decide whether to report completion.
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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class GAMRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(),
    MediationRewardedAd {

    /**
     * Set only by a successful load and cleared by destroy or a failed load; showAd reads it, so
     * showing before a load or after destroy reports a failure.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set from the reward listener in showAd and read on dismissal; nothing in this class resets
     * it to false.
     */
    private var rewardEarned = false
    override val adType: AdType
        get() = AdType.REWARDED
    override val sdk: SDK
        get() = SDK.GAM
    override var mediationCallback: MediationRewardedCallback? = null
    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    /**
     * Starts from the configured value but is a var, so other code may reassign it.
     */
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    override fun destroy() {
        this.rewardedAd = null
    }

    fun loadAd() {
        val adRequest: AdManagerAdRequest =
            getAdRequest(mediationAdConfiguration, mediationAdConfiguration.adTargeting)
        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    notifyFailure(201, "Failed to load ad", callback)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@GAMRewardedAd.rewardedAd = rewardedAd
                    rewardedAd.fullScreenContentCallback = this@GAMRewardedAd
                    // The safe cast gives null if onSuccess returns a callback that is not a
                    // MediationRewardedCallback; every later forward through mediationCallback is
                    // then skipped.
                    mediationCallback =
                        callback.onSuccess(this@GAMRewardedAd) as? MediationRewardedCallback
                }
            }
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // Closed is reported before complete, and complete only once the reward was earned.
        mediationCallback?.onVideoClosed()
        if (rewardEarned) mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        notifyFailure(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        // The paid-event listener is attached only once an impression happens. Each paid event
        // becomes a string map of micros, currency and precision, which is printed and then logged
        // as an AD_ECPM event under this request's ids.
        rewardedAd?.setOnPaidEventListener {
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
        // Yields null when no ad is loaded or when context is not an Activity, such as an
        // application context; both cases fall through to the failure report at the end.
        val ad = rewardedAd?.let { if (context is Activity) it else null }
        ad?.let {
            // Reassigns the callback that was set on load, so playback events still reach this
            // object.
            it.fullScreenContentCallback = this
            // The cast cannot fail, because the let above passes the ad on only when context is an
            // Activity.
            it.show(context as Activity) {
                // Set before the reward is forwarded, so a later dismissal also reports
                // onVideoComplete.
                rewardEarned = true
                mediationCallback?.onUserEarnedReward(
                    Reward(it.amount)
                )
            }
        } ?: notifyFailure(202, "Failed to show ad", callback)
    }
}
