/*
 * Gives the shapes an adapter hands back per format. Full-screen formats expose showAd and a
 * settable typed callback, filled by the adapter from its load callback's onSuccess. The native ad
 * reads every asset, its price and its view binding from its mapper, so an implementation only
 * supplies the mapper, sdk and ttl.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.view.View
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

interface MediationBannerAd : Ad {
    /**
     * May be null; a banner with no view has nothing to place.
     */
    val view: View?
    var mediationCallback: MediationCallback?
}

/**
 * showAd needs an Activity context.
 */
interface MediationInterstitialAd : Ad {
    /**
     * Set by the adapter on load; while null, show events go nowhere.
     */
    var mediationCallback: MediationInterstitialCallback?
    fun showAd(context: Context)
}

interface MediationRewardedAd : Ad {
    var mediationCallback: MediationRewardedCallback?
    fun showAd(context: Context)
}

interface MediationAppOpenAd : Ad {
    var mediationCallback: MediationAppOpenCallback?
    fun showAd(context: Context)
}

/**
 * A native ad whose assets and view binding come from its mapper.
 */
interface MediationNativeAd : Ad {
    val mapper: MediationNativeAdMapper
    override val adType: AdType get() = AdType.NATIVE
    /**
     * The mapper's eCPM starts null, so the price is unknown until the adapter sets it.
     */
    override val eCPM: Double? get() = mapper.eCPM
    val headLine: String? get() = mapper.headLine
    val body: String? get() = mapper.body
    val callToAction: String? get() = mapper.callToAction
    val advertiser: String? get() = mapper.advertiser
    val logo: String? get() = mapper.logo
    val imageURL: String? get() = mapper.imageURL
    val starRating: Double? get() = mapper.starRating
    /**
     * A view that may already have a parent; DorvadorNativeAds detaches it before adding it to its
     * own layout.
     */
    val mediaView: View? get() = mapper.mediaView
    fun setMediationCallback(callback: MediationCallback?) = mapper.setMediationCallBack(callback)
    /**
     * The base mapper only sets the text of the headline, body and cta views; subclasses may bind
     * more.
     */
    fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) = mapper.trackViews(view, iconView, viewMap)
    override fun destroy() = mapper.destroy()
}

interface MediationNativeCustomFormatAd : Ad {
    var mediationCallback: MediationCallback?
    fun getAvailableAssetNames(): List<String>
    fun getCustomFormatId(): String
    fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement
    fun getImage(assetName: String): NativeAd.Image?
    fun getText(assetName: String): CharSequence?
    fun performClick(assetName: String)
    fun recordImpression()
    /**
     * Null when the custom format ad carries no media.
     */
    fun getMediaContent(): MediaContent?
}

/**
 * One request answered as a banner, a native or a custom-format ad; the others stay null.
 */
interface MediationUnifiedAd : Ad {
    val bannerAd: MediationBannerAd?
    val nativeAd: MediationNativeAd?
    val nativeCustomFormatAd: MediationNativeCustomFormatAd?
    var mediationCallback: MediationCallback?
}
