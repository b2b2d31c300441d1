/*
 * Plugs DorvaDor into Google Mobile Ads mediation as a custom event adapter. initialize flags the
 * SDK as started from the custom adapter, then starts it, passing Google's completion callback
 * through SdkInitializationCallback. loadNativeAd reads the placement and yield-group price range
 * from the server parameters. It then builds a DorvaDorCustomEventNativeAd that hears the load
 * result and relays ad events, and asks a new DorvaDorAdLoader to load for that custom event.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.gam.adapter.SdkInitializationCallback
import com.dorvador.sdk.mediation.gam.adapter.extractServerParameter
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * Google Mobile Ads custom event serving native ads from the DorvaDor cache; the other formats fail.
 */
class DorvaDorCustomEventAdapter : Adapter() {
    override fun getSDKVersionInfo(): VersionInfo = VersionInfo(1, 0, 0)

    override fun getVersionInfo(): VersionInfo = VersionInfo(1, 0, 0)

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // This comes before initializeSdk, so the flag is already set when initialization starts.
        DorvaDor.setFromCustomAdapter()
        DorvaDor.initializeSdk(context, SdkInitializationCallback(initializationCompleteCallback))
    }

    /**
     * Asks the cache for the server parameter's placement, with its yield-group price range.
     */
    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // serverParameter may be null, and the optional chain then passes a null price range.
        val serverParameter = extractServerParameter(configuration.serverParameters)
        // The same instance is registered as both ads listener and events listener, so it receives
        // the load outcome and also the later clicks and impressions.
        val customEvent = DorvaDorCustomEventNativeAd(configuration, callback)
        DorvaDorAdLoader.builder().withAdsListener(customEvent).withAdsEventsListener(customEvent).build()
            .loadAdForCustomEvent(
                AdRequestConfiguration.builder(configuration.context, serverParameter?.placementId.toString())
                    .yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                    .build()
            )
    }
}
