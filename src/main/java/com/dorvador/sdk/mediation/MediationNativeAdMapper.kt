package com.dorvador.sdk.mediation

import android.view.View
import android.widget.TextView

/**
 * Holds a native ad's assets. Subclasses route the event callback to their loader and bind the
 * ad's views.
 */
abstract class MediationNativeAdMapper {
    var headLine: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var logo: String? = null
    var imageURL: String? = null
    var starRating: Double? = null
    var mediaView: View? = null
    var overrideClickHandling: Boolean = false
    var eCPM: Double? = null

    abstract fun setMediationCallBack(callback: MediationCallback?)

    abstract fun destroy()

    /**
     * Shows the text assets in the views registered under "headline", "body" and "cta".
     */
    open fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        (viewMap?.get("headline") as? TextView)?.text = headLine
        (viewMap?.get("body") as? TextView)?.text = body
        (viewMap?.get("cta") as? TextView)?.text = callToAction
    }
}

interface NativeAdLoader {
    fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>)
}
