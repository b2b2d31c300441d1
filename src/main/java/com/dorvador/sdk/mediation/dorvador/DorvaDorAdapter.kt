/*
 * Connects the mediation layer's Adapter interface to the DorvaDor ad server. Each load hands
 * DorvaDorAdLoader the ad type and a one-off AdListener. On success the raw ad is wrapped as a
 * DorvaDorInterstitialAd or a DorvaDorNativeAd and passed to the load callback. The callback
 * object that comes back is stored on the wrapper, so that its later clicks and impressions reach
 * mediation. Tracker URLs for those events go through the shared trackers manager, which is
 * created on first use.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl

/**
 * Click and impression tracker URLs of DorvaDor ads are called through the log server's rest manager.
 */
internal val trackers: AnalyticsRestManager by lazy { AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl) }

/**
 * Serves interstitial and native ads from the DorvaDor ad server; the other formats fail with code 5.
 */
internal class DorvaDorAdapter : Adapter {
    /**
     * There is no partner SDK to start: the ad server is asked on each load.
     */
    override fun initializeSdk(context: Context, configuration: MediationConfiguration, callback: InitializationCompleteCallback) =
        callback.onInitializationSucceeded()

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) = DorvaDorAdLoader.loadAd(configuration, AdType.INTERSTITIAL, object : AdListener {
        override fun onAdLoaded(ad: Any) {
            // The cast holds because the request asked for INTERSTITIAL, and the rest adapter
            // parses the body as InterstitialAd for that type.
            val interstitialAd = DorvaDorInterstitialAd(configuration, ad as InterstitialAd)
            // A returned callback of another type leaves mediationCallback null, and the ad's
            // events then reach no mediation callback.
            interstitialAd.mediationCallback = callback.onSuccess(interstitialAd) as? MediationInterstitialCallback
        }

        override fun onAdLoadFailure(error: AdError) = callback.onFailure(error)
    })

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) = DorvaDorAdLoader.loadAd(configuration, AdType.NATIVE, object : AdListener {
        override fun onAdLoaded(ad: Any) {
            val nativeAd = DorvaDorNativeAd(configuration, ad as NativeAd)
            // Unlike the interstitial, the native ad stores the returned callback as it is,
            // without a type check.
            nativeAd.setMediationCallback(callback.onSuccess(nativeAd))
        }

        override fun onAdLoadFailure(error: AdError) = callback.onFailure(error)
    })
}
