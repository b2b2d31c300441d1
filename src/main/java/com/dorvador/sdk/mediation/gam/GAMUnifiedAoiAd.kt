/*
 * Loads an Ad Manager interstitial and exposes it to the mediation layer as a MediationAppOpenAd.
 * loadAd passes this object as the load callback, so Google's result comes back to onAdLoaded or
 * onAdFailedToLoad here. On success, the ad is stored, mediationCallback is taken from
 * callback.onSuccess, and a full-screen callback is attached that forwards click, dismiss,
 * impression and open events. showAd needs an Activity context, and it has to be called after
 * onAdLoaded because interstitialAd is set only there.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobLoadErrors
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GAMUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationAppOpenAd {

    override val adType: AdType = AdType.UNIFIED_AOI
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = mediationAdConfiguration.ttl
    override val eCPM: Double? = mediationAdConfiguration.eCPM


    /**
     * Null until onAdLoaded; if onSuccess returns a callback that is not a
     * MediationAppOpenCallback, the cast gives null and later events are dropped.
     */
    override var mediationCallback: MediationAppOpenCallback? = null
    /**
     * Reading this before onAdLoaded has run throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    override fun destroy() {
    }

    fun loadAd() {
        val adRequest = getAdRequest(mediationAdConfiguration, mediationAdConfiguration.adTargeting)
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    /**
     * Converts the Google error code and message into an AdError for the load callback.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback.onFailure(
            AdError(
            code = loadAdError.code,
            message = loadAdError.message
        ))
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            // A non-Activity context does not show the ad; instead, code 101 and a message are
            // reported through the load callback.
            AdmobLoadErrors.notifyFailure(101, "Activity context is required", callback)
        }
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        // The ad is stored before onSuccess is called, so a caller that calls showAd from inside
        // onSuccess finds it set.
        interstitialAd = ad
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // Dismissing the full-screen ad is reported as onAdClosed.
                mediationCallback?.onAdClosed()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                mediationCallback?.onAdImpression()
                // The paid-event listener is set inside onAdImpression, so there is none until the
                // first impression; each later impression sets it again.
                interstitialAd.setOnPaidEventListener { value ->
                    AdLogger.logEvent(
                        reqId = mediationAdConfiguration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = adType,
                        placementId = mediationAdConfiguration.placement.id,
                        adUnitId = mediationAdConfiguration.adUnitId,
                        sdkName = sdk,
                        configuration = mediationAdConfiguration,
                        params = mutableMapOf<String, String>().apply {
                            // The raw micro value is stored as a string, for example 250000
                            // becomes "250000".
                            put("valueMicros", value.valueMicros.toString())
                            put("currencyCode", value.currencyCode)
                            put("precision", value.precisionType.toString())
                        }.toMap()
                    )
                }
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }
        }
    }
}
