/*
 * Loads one AdMob native ad per call and adapts it to the mediation layer. loadNativeAd builds an
 * AdLoader whose native-ad handler wraps the ad in an AdMobMapper and an AdMobNativeAd, hooks
 * paid-event logging, and passes the result to the load callback's onSuccess. The loader itself is
 * the AdListener, so load failures go to the stored load callback, while clicks and impressions go
 * to mediationCallback. That field is written both by onSuccess's return value and by the mapper's
 * setMediationCallBack. trackViews later moves the host's content into the AdMob view so the SDK
 * can track it.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.NativeAdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class AdMobNativeAdLoader : AdListener(),
    NativeAdLoader {

    /**
     * Kept from the latest loadNativeAd call; the native-ad handler and onAdFailedToLoad read it
     * when they fire, so a second call replaces the target for any request still pending.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    /**
     * Null until onSuccess returns or the mapper receives one; the safe calls drop clicks and
     * impressions that arrive before then.
     */
    private var mediationCallback: MediationCallback? = null
    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd {
                val adView = NativeAdView(configuration.context).apply {
                    setMediaView(MediaView(configuration.context))
                }
                
                val mapper = AdMobMapper(it, adView)
                // The eCPM comes from the configuration, not from the AdMob ad.
                mapper.eCPM = configuration.eCPM
                val mediationAd = AdMobNativeAd(mapper, ttl = configuration.ttl)
                // Each paid event logs AD_ECPM with the raw AdValue fields as strings; valueMicros
                // is in millionths of the currency unit, so 1500000 means 1.5.
                it.setOnPaidEventListener { adValue ->
                    AdLogger.logEvent(
                        reqId = configuration.reqId,
                        eventType = EventType.AD_ECPM,
                        adType = AdType.NATIVE,
                        placementId = configuration.placement.id,
                        adUnitId = configuration.adUnitId,
                        sdkName = configuration.sdk_name,
                        params = mutableMapOf<String,String>().apply {
                            put("valueMicros", adValue.valueMicros.toString())
                            put("currencyCode", adValue.currencyCode)
                            put("precision", adValue.precisionType.toString())
                        },
                        configuration = configuration
                    )
                }
                // The callback returned here becomes the target of the click and impression
                // overrides below; if callback is null, mediationCallback is set to null.
                mediationCallback = this.callback?.onSuccess(mediationAd)
            }
            .withAdListener(this)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    /**
     * Only the AdMob code and message are carried into the mediation AdError.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        callback?.onFailure(
            AdError(
                code = loadAdError.code, message = loadAdError.message
            )
        )
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()

    }

    inner class AdMobMapper(
        private val ad: NativeAd, private val adView: NativeAdView
    ) : MediationNativeAdMapper() {
        override fun setMediationCallBack(callback: MediationCallback?) {
            // Writes the outer loader's field, so later clicks and impressions go to the given
            // callback; passing null silences them.
            this@AdMobNativeAdLoader.mediationCallback = callback
        }

        init {
            headLine = ad.headline
            body = ad.body
            advertiser = ad.advertiser
            callToAction = ad.callToAction
            // With no icon the logo stays null.
            logo = ad.icon?.uri?.toString()
            // Exposes the MediaView created in loadNativeAd so the host can place it.
            mediaView = adView.mediaView
            overrideClickHandling = true
            // Only the first image is mapped; with no images, imageURL keeps the base class value.
            if (ad.images.isNotEmpty()) {
                imageURL = ad.images[0].uri.toString()
            }
        }


        /**
         * Re-parents the container's first child into the AdMob view, and that view then takes the
         * child's place. Nothing happens if view is not a ViewGroup, has no children, or already
         * holds the AdMob view from an earlier call.
         */
        override fun trackViews(
            view: View, iconView: View?, viewMap: Map<String, View>?

        ) {
            super.trackViews(view, iconView, viewMap)

            // Moves the container's first child into the AdMob native view, which then takes its place
            val parentLayout = view as? ViewGroup ?: return
            val adChild = parentLayout.children.firstOrNull()?.takeIf { it !== adView } ?: return

            parentLayout.removeView(adChild)
            adView.apply {
                // Asset views are looked up by the keys headline, body, icon and cta; a missing
                // key or null map leaves that asset unbound.
                headlineView = viewMap?.get("headline")
                bodyView = viewMap?.get("body")
                this.iconView = viewMap?.get("icon")
                callToActionView = viewMap?.get("cta")
                removeView(adChild)
                addView(adChild)
                // Bound after the asset views are assigned so the ad attaches to them.
                setNativeAd(ad)
            }
            (adView.parent as? ViewGroup)?.removeView(adView)
            parentLayout.addView(adView)

        }

        /**
         * Releases only the AdMob ad; the views moved by trackViews stay where they are.
         */
        override fun destroy() {
            ad.destroy()
        }

    }
}
