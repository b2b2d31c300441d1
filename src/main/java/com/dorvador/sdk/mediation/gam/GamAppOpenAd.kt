/*
 * Wraps a GMA app open ad as a MediationAppOpenAd. loadAd starts a GMA load with this object as
 * the load callback. onAdLoaded keeps the ad, routes its full screen events to mediationCallback,
 * and hands this object to the load callback, whose returned callback becomes mediationCallback.
 * Dismissing the ad clears it and starts a fresh load, so onAdLoaded and callback.onSuccess can
 * run again on the same object.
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
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class GamAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAd.AppOpenAdLoadCallback(),
    MediationAppOpenAd {

    /**
     * Null before the first load, after dismissal and after a failed show; showAd shows nothing
     * while it is null.
     */
    private var appOpenAd: AppOpenAd? = null
    override var eCPM: Double? = configuration.eCPM
    override val adType: AdType = AdType.APP_OPEN
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = configuration.ttl
    /**
     * Set only from the return value of callback.onSuccess, so showAd's failure report is dropped
     * until a load has succeeded.
     */
    override var mediationCallback: MediationAppOpenCallback? = null


    fun loadAd() {
        AppOpenAd.load(
            (configuration.context), configuration.adUnitId, getAdRequest(
                configuration, configuration.adTargeting
            ), this
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // Reported as soon as show is called, before GMA confirms the ad was displayed. With no
            // ad held (dismissed or failed to show), nothing is shown or reported.
            appOpenAd?.let {
                it.show(context)
                mediationCallback?.onAdOpened()
            }
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        this.appOpenAd = ad
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                mediationCallback?.onAdClosed()
                // Reloads right away so another ad is held for the next show; a successful reload
                // reaches callback.onSuccess again through onAdLoaded.
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                appOpenAd = null
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }

            override fun onAdShowedFullScreenContent() {
                mediationCallback?.onAdImpression()
                // The paid listener is attached only once the ad is showing, and only if the ad is
                // still held.
                appOpenAd?.setOnPaidEventListener {
                    AdLogger.logEvent(
                        reqId = configuration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = adType,
                        placementId = configuration.placement.id,
                        adUnitId = configuration.adUnitId,
                        sdkName = sdk,
                        configuration = configuration,
                        params = buildMap {
                            // Revenue is logged as text: valueMicros is in millionths of the
                            // currency unit, so 1500 is logged as "1500", meaning 0.0015 of
                            // currencyCode.
                            put("valueMicros", it.valueMicros.toString())
                            put("currencyCode", it.currencyCode)
                            put("precision", it.precisionType.toString())
                        }
                    )
                }
            }
        }
        // The as? cast leaves mediationCallback null if onSuccess returns a callback of another
        // type, and every event above is then dropped silently.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Only the load callback hears of the failure; mediationCallback is not told.
        callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }
}
