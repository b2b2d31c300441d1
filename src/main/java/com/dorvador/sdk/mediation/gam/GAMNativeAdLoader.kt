/*
 * Loads native ads through an AdLoader and hands them to the mediation layer, either as a
 * GAMNativeAd around a GAMMapper or as a GAMNativeCustomFormatAd for each custom format ad
 * delivered. The loader itself is the AdListener on both paths, so load failures go to whichever
 * load callbacks are stored, and clicks and impressions go to the one shared mediationCallback.
 * That field takes the return value of onSuccess and can later be replaced through the mapper's
 * setMediationCallBack or a custom-format ad's mediationCallback setter. Callbacks and the built
 * ad live in fields, so a second request on the same loader overwrites the first's.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class GAMNativeAdLoader : AdListener(), NativeAdLoader {

    private var callbackNativeCustom: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>? = null
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    /**
     * Fallback only, used when the configuration carries no eCPM; it starts null and must be set
     * before an ad arrives to take effect.
     */
    var eCPM: Double? = null
    private var mediationCallback: MediationCallback? = null
    /**
     * The last native ad built by the forNativeAd handler; null until one arrives.
     */
    var ad: GAMNativeAd? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback

        val builder = AdLoader.Builder(
            configuration.context,
            configuration.adUnitId
        ).forNativeAd { ad ->
            val adView = NativeAdView(configuration.context)
            // Each ad gets a fresh NativeAdView with its own MediaView; GAMMapper exposes that
            // MediaView and trackViews later inserts the NativeAdView into the host layout.
            adView.mediaView = MediaView(configuration.context)
            val mapper = GAMMapper(
                ad, adView
            )
            // The configuration's value wins: configuration 2.0 with field 1.0 gives 2.0, while
            // configuration null with field 1.0 gives 1.0, and both null gives null.
            mapper.eCPM = configuration.eCPM ?: eCPM
            this.ad = GAMNativeAd(mapper, configuration.ttl)

            ad.onPaidEventListener = OnPaidEventListener { adValue ->
                // the parameter between sdk and the configuration keeps its default
                AdLogger.logEvent(
                    configuration.reqId, EventType.AD_ECPM, AdType.NATIVE,
                    configuration.placement.id, configuration.adUnitId, configuration.sdk_name,
                    configuration = configuration,
                    params = mutableMapOf<String, String>().apply {
                        this["valueMicros"] = adValue.valueMicros.toString()
                        this["currencyCode"] = adValue.currencyCode
                        this["precision"] = adValue.precisionType.toString()
                    }.also { it.toString().log("ad impression ecpm") }
                )
            }
            // this.ad was assigned just above, so only the stored callback decides the result;
            // with no callback, mediationCallback becomes null and later clicks and impressions
            // reach nobody.
            mediationCallback = (if (this.ad != null && this.callback != null) {
                this.callback?.onSuccess(this.ad!!)
            } else null)
        }.withAdListener(this)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
        builder.build().loadAd(
            getAdRequest(
                configuration,
                configuration.adTargeting
            )
        )
    }

    fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callbackNativeCustom = callback
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)

        // A null nativeCustomFormatId list registers no format handler. Each listed id shares the
        // same handler, and passing null as the last argument sets no custom click listener.
        configuration.nativeCustomFormatId?.forEach { id ->
            adLoader.forCustomFormatAd(id, { customFormatAd ->
                val ad = GAMNativeCustomFormatAd(customFormatAd, configuration.ttl){
                    // Lets the mediation layer replace the loader's shared mediationCallback
                    // through the ad's mediationCallback setter.
                    mediationCallback = it
                }
                // Same precedence as for standard native ads: the configuration's eCPM first, then
                // this loader's field.
                ad.eCPM = configuration.eCPM ?: eCPM
                mediationCallback = callbackNativeCustom?.onSuccess(ad)
            }, null)
        }

        adLoader
            .withAdListener(this)
            .build()
            .loadAd(getAdRequest(configuration, configuration.adTargeting))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        this.mediationCallback?.onAdClicked()
    }

    /**
     * Reported to both load callbacks; a load method that was never called left its callback null
     * and is skipped.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        this.callback?.onFailure(AdError(loadAdError.code, loadAdError.message))
        this.callbackNativeCustom?.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        this.mediationCallback?.onAdImpression()
    }


    /**
     * Inner so that setMediationCallBack writes the enclosing loader's mediationCallback, the one
     * the AdListener hooks forward to.
     */
    inner class GAMMapper(private val ad: NativeAd, private val adView: NativeAdView) :
        MediationNativeAdMapper() {
        init {

            headLine = ad.headline
            body = ad.body
            callToAction = ad.callToAction
            // With no icon, `logo` stays null.
            logo = ad.icon?.uri?.toString()
            mediaView = adView.mediaView
            starRating = ad.starRating
            overrideClickHandling = true

            // Only the first image is used; an ad with no images leaves imageURL unset.
            if (ad.images.isNotEmpty())
                imageURL = ad.images[0].uri.toString()

        }

        override fun destroy() {
            ad.destroy()
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            mediationCallback = callback
        }


        override fun trackViews(
            view: View,
            iconView: View?,
            viewMap: Map<String, View>?
        ) {
            super.trackViews(view, iconView, viewMap)
            // A non-ViewGroup is left alone. Otherwise its first child is moved into `adView`,
            // which takes its place; a view with no children, or whose first child is already
            // `adView` from an earlier call, is untouched.
            with(view as? ViewGroup ?: return) {
                children.firstOrNull()?.takeIf { it !== adView }?.let {
                    removeView(it)
                    adView.apply {
                        // Asset views are looked up by the keys headline, body, icon and cta; a
                        // missing key or a null viewMap sets that asset view to null.
                        headlineView = viewMap?.get("headline")
                        bodyView = viewMap?.get("body")
                        this.iconView = viewMap?.get("icon")
                        callToActionView = viewMap?.get("cta")
                        removeView(it)
                        addView(it)
                        // The asset views are assigned before setNativeAd so they are in place
                        // when the ad is bound to this view.
                        setNativeAd(ad)

                        (parent as? ViewGroup)?.removeView(this)
                    }
                    // adView was detached from any previous parent just above, because addView
                    // throws IllegalStateException for a view that still has a parent.
                    addView(adView)
                }
            }

        }

    }

}
