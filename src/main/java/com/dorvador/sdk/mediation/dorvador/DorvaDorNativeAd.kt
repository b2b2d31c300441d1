/*
 * Turns a native ad from the ad server into the mediation layer's native ad. Its mapper copies the
 * text fields, the logo and the image URL, and builds a DorvaDorMediaView when the ad has media
 * content. trackViews counts one impression and makes the container, the icon and every registered
 * view open the click URL. Clicks and impressions each call their tracker URLs and then the
 * mediation callback that the adapter sets after a successful load.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView

/**
 * A native ad from the ad server; its image is shown in a DorvaDorMediaView.
 */
internal class DorvaDorNativeAd(configuration: MediationAdConfiguration, ad: NativeAd) : MediationNativeAd {
    override val sdk: SDK = SDK.DORVADOR
    override val ttl: Long = configuration.ttl
    /**
     * eCPM is set on the mapper after its init block has run.
     */
    override val mapper: MediationNativeAdMapper = Mapper(configuration.context, ad).also { it.eCPM = configuration.eCPM }

    private class Mapper(context: Context, private val ad: NativeAd) : MediationNativeAdMapper() {
        private var callback: MediationCallback? = null

        init {
            headLine = ad.headline
            body = ad.body
            callToAction = ad.callToAction
            logo = ad.logo
            imageURL = ad.mediaContent?.imageUrl
            // With no media content there is no media view, and imageURL is null too.
            mediaView = ad.mediaContent?.let { DorvaDorMediaView(context).apply { setMediaContent(it) } }
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            this.callback = callback
        }

        /**
         * Removes the media view from its parent, and leaves it in place when there is no parent
         * or the parent is not a ViewGroup.
         */
        override fun destroy() {
            (mediaView?.parent as? ViewGroup)?.removeView(mediaView)
        }

        /**
         * Counts an impression; a click on the container or a registered view opens clickUrl.
         */
        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            val onClick = View.OnClickListener {
                ad.clickUrl?.let { url -> openUrl(view.context, url) }
                ad.tracking?.click?.forEach(trackers::recordTrackers)
                callback?.onAdClicked()
            }
            (listOfNotNull(view, iconView) + viewMap?.values.orEmpty()).forEach { it.setOnClickListener(onClick) }
            // An impression is recorded on every trackViews call, so calling it twice counts two
            // impressions.
            ad.tracking?.impression?.forEach(trackers::recordTrackers)
            callback?.onAdImpression()
        }

        private fun openUrl(context: Context, url: String) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
                // context is not an Activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                // no browser: the click is still counted
            }
        }
    }
}
