/*
 * Shows a server-provided HTML interstitial and reports its lifecycle. showAd builds the view and
 * reports the ad opened, then shows it in a full-screen dialog whose dismissal reports it closed.
 * The view calls back on click and on impression. Each of these calls every tracker URL of that
 * kind and then informs mediationCallback.
 */
package com.dorvador.sdk.mediation.dorvador

import android.app.Dialog
import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK

/**
 * An interstitial from the ad server: its HTML is shown full screen in DorvadorInterstitialAdView.
 */
internal class DorvaDorInterstitialAd(
    configuration: MediationAdConfiguration,
    private val ad: InterstitialAd
) : MediationInterstitialAd, DorvaDorInterstitialViewListener {
    override var mediationCallback: MediationInterstitialCallback? = null
    override val adType: AdType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.DORVADOR
    override val ttl: Long = configuration.ttl
    override val eCPM: Double? = configuration.eCPM
    private var dialog: Dialog? = null

    /**
     * Opens a full-screen dialog over the activity; dismissing it (back) closes the ad.
     */
    override fun showAd(context: Context) {
        val adView = DorvadorInterstitialAdView(context).also {
            it.interstitialAd = ad
            it.setListener(this)
        }
        mediationCallback?.onAdOpened()
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(adView)
            // Closing is reported on any dismissal, including one caused by destroy.
            setOnDismissListener { mediationCallback?.onAdClosed() }
            show()
        }
    }

    override fun destroy() {
        // Does nothing if showAd was never called.
        dialog?.dismiss()
    }

    override fun onAdClicked() {
        // Trackers are called even when mediationCallback is null.
        ad.tracking?.click?.forEach(trackers::recordTrackers)
        mediationCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        ad.tracking?.impression?.forEach(trackers::recordTrackers)
        mediationCallback?.onAdImpression()
    }
}
