/*
 * Wraps one AdManagerInterstitialAd from the Google Mobile Ads SDK as a MediationInterstitialAd.
 * loadAd starts the request with this object as the SDK's load callback, and the SDK then calls
 * onAdLoaded or onAdFailedToLoad, which report to the load callback given at construction. On
 * success, the value returned by onSuccess becomes mediationCallback, and a
 * FullScreenContentCallback forwards clicks, opens, impressions and dismissals to it. showAd reads
 * interstitialAd, which only onAdLoaded assigns, so it must be called after a successful load.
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
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobLoadErrors
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GAMInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationInterstitialAd {

    /**
     * Assigned only in onAdLoaded; reading it before then, as showAd would, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    /**
     * Read from the configuration on every access, unlike eCPM below, which is copied once at
     * construction and may start as null.
     */
    override val ttl: Long get() = mediationAdConfiguration.ttl
    override val adType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.GAM
    override var mediationCallback: MediationInterstitialCallback? = null
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    fun loadAd() {
        val adRequest = getAdRequest(mediationAdConfiguration, mediationAdConfiguration.adTargeting)
        // Passes this object as the load callback, so the result arrives in onAdLoaded or
        // onAdFailedToLoad below.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Only the SDK's code and message are carried into the mediation AdError; interstitialAd
        // stays unassigned on this path.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        super.onAdLoaded(ad)
        this.interstitialAd = ad
        // The safe cast leaves mediationCallback null when onSuccess returns anything that is not
        // a MediationInterstitialCallback, and every forward below then does nothing.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                mediationCallback?.onAdClosed()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                mediationCallback?.onAdImpression()

                // The paid-event listener is attached only once an impression is reported, and
                // each impression installs a new one. Each paid event logs AD_ECPM with the value
                // in micros, currency code and precision type as strings; a value of 1.5 currency
                // units gives valueMicros "1500000".
                interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
                    // the parameter between sdk and the configuration keeps its default
                    AdLogger.logEvent(
                        mediationAdConfiguration.reqId, EventType.AD_ECPM, adType,
                        mediationAdConfiguration.placement.id, mediationAdConfiguration.adUnitId, sdk,
                        configuration = mediationAdConfiguration,
                        params = mutableMapOf<String, String>().apply {
                            this["valueMicros"] = adValue.valueMicros.toString()
                            this["currencyCode"] = adValue.currencyCode
                            this["precision"] = adValue.precisionType.toString()
                        }.also { it.toString().log("ad impression ecpm") }
                    )

                }
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }
        }
    }

    override fun showAd(context: Context) {
        // The SDK's show needs an Activity; for any other Context, failure code 101 is passed with
        // the load callback to AdmobLoadErrors and nothing is shown.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdmobLoadErrors.notifyFailure(101, "Activity context is required", callback)
        }
    }

    override fun destroy() {
    }

}
