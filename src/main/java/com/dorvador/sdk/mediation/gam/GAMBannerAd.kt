/*
 * Loads one Ad Manager banner into an AdManagerAdView and relays its listener events to the
 * mediation callbacks. loadAd must run first: it creates the view, registers this object as its
 * listener and starts the request. On success, onAdLoaded hands this object to the load callback
 * and keeps the returned MediationCallback, which later click and impression events go through. A
 * load failure goes to onFailure instead. At impression, a paid-event listener is attached to log
 * revenue values.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class GAMBannerAd (
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : AdListener(),MediationBannerAd {
    /**
     * Null until loadAd runs, so view and destroy do nothing before then.
     */
    private var adView: AdManagerAdView? = null
    override var mediationCallback: MediationCallback? = null
    override val ttl: Long
        get() = configuration.ttl

    override val sdk: SDK
        get() = SDK.GAM

    override val adType: AdType
        get() = AdType.BANNER

    /**
     * Starts from the configuration's eCPM; GAMAdapter.setAdeCPM can overwrite it after loading.
     */
    override var eCPM: Double? = configuration.eCPM

    override val view: View?
        get() = adView

    override fun destroy() {
        adView?.destroy()
    }

    fun loadAd() {
        val builder = AdLoader.Builder(configuration.context, configuration.adUnitId)
        val adSizes = getBannerAdSizes(configuration.adaptiveAdWidth,configuration.adaptiveAdHeight,configuration)
        adView = AdManagerAdView(configuration.context).apply {
            adUnitId = configuration.adUnitId
            // The spread passes every size from getBannerAdSizes, so the view may serve any of
            // them.
            setAdSizes(*adSizes)
            adListener = this@GAMBannerAd
        }
        builder.withAdListener(this)

        adView?.loadAd(configuration.getAdRequest(this@GAMBannerAd.configuration.adTargeting))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        callback.onFailure(AdError(error.code,error.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        // The paid-event listener is attached only once an impression fires. Each paid event logs
        // the micros value, currency and precision as strings.
        adView?.setOnPaidEventListener {
            val map = mapOf(
                "valueMicros" to it.valueMicros.toString(),
                "currencyCode" to  it.currencyCode,
                "precision" to  it.precisionType.toString()
            )
            log(map.toString(),"ad impression ecpm")
            AdLogger.logEvent(configuration.reqId,EventType.AD_ECPM,adType,configuration.placement.id,configuration.adUnitId,sdk, params = map, configuration = configuration)
        }
        mediationCallback?.onAdImpression()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // mediationCallback stays null until this returns, so clicks or impressions before a
        // successful load reach no mediation callback.
        mediationCallback = callback.onSuccess(this)
        log(eCPM.toString(),"eCPM ")
    }

}
