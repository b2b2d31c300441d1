/*
 * Bridges one DorvaDor native ad into Google Mobile Ads. When the loader reports a native ad,
 * NativeAdImageLoader is launched on the main dispatcher to fetch its images. A load failure
 * reaches Google as no fill, carrying DorvaDor's message. Clicks and impressions are forwarded
 * only once nativeAdCallback has been set and are dropped before then. The inner mapper copies the
 * ad's text and images into Google's native fields.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationNativeAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One Google Mobile Ads custom-event native load served from the DorvaDor cache. The cached ad's
 * clicks and impressions reach Google Mobile Ads through nativeAdCallback.
 */
class DorvaDorCustomEventNativeAd(
    val configuration: MediationNativeAdConfiguration,
    val callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : MediationAdListener(), AdEventsListener {
    var nativeAdCallback: MediationNativeAdCallback? = null

    override fun onNativeAdLoaded(ad: MediationNativeAd) {
        super.onNativeAdLoaded(ad)
        // The new main-dispatcher scope lets onNativeAdLoaded return before the images arrive;
        // this@ passes the outer instance rather than the coroutine scope.
        CoroutineScope(Dispatchers.Main).launch { NativeAdImageLoader(ad, this@DorvaDorCustomEventNativeAd).load() }
    }

    /**
     * Every failure becomes ERROR_CODE_NO_FILL, whatever DorvaDor's code was, with an empty
     * domain.
     */
    override fun onFailure(adError: AdError) =
        callback.onFailure(com.google.android.gms.ads.AdError(AdRequest.ERROR_CODE_NO_FILL, adError.message, ""))

    override fun onAdClicked() {
        nativeAdCallback?.reportAdClicked()
    }

    override fun onAdImpression() {
        nativeAdCallback?.reportAdImpression()
    }

    /**
     * The cached ad tracks its own clicks and impressions in the views Google Mobile Ads shows it in.
     */
    inner class DorvaDorMediationNativeAdMapper(
        context: Context,
        private val nativeAd: MediationNativeAd,
        images: MediationImageAssets
    ) : UnifiedNativeAdMapper() {
        init {
            headline = nativeAd.headLine
            body = nativeAd.body
            callToAction = nativeAd.callToAction
            advertiser = nativeAd.advertiser
            starRating = nativeAd.starRating
            icon = images.logo
            // A missing main image gives an empty image list rather than a list that holds null.
            setImages(listOfNotNull(images.image))
            mediaView = nativeAd.mediaView
            // With both flags true, Google Mobile Ads does not record clicks or impressions
            // itself.
            overrideClickHandling = true
            overrideImpressionRecording = true
        }

        /**
         * The clickable view under the key icon becomes the icon view, or null when there is no
         * such key.
         */
        override fun trackViews(
            containerView: View,
            clickableAssetViews: Map<String, View>,
            nonClickableAssetViews: Map<String, View>
        ) = nativeAd.trackViews(containerView, clickableAssetViews["icon"], clickableAssetViews)
    }
}
