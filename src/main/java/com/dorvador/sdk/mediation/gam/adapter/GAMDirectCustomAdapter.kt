/*
 * Implements a GMA mediation Adapter that GMA calls as a custom event. initialize flags DorvaDor
 * as started from a custom adapter, then runs its initialization and reports back to GMA through
 * SdkInitializationCallback. Each of the six load methods follows one path: it reads the JSON
 * server parameter from the configuration bundle and logs it. It then passes the bid price string
 * to DorvaDor.setGAMeCPM with the matching AdType and answers GMA with a no-fill error.
 */
package com.dorvador.sdk.mediation.gam.adapter

import android.content.Context
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * File-private overload that tags each message with the adapter name; the call inside resolves to
 * the two-argument util log, not to itself.
 */
private fun log(message: String) = log(message, "GAMDirectCustomAdapter")

/**
 * Every load reports no fill, so this adapter never serves an ad. Its only effect is passing the
 * yield group bid price to DorvaDor as the GAM eCPM for that ad type.
 */
class GAMDirectCustomAdapter : Adapter() {
    companion object {
        /**
         * Key of the server parameter string in the configuration's serverParameters bundle; its
         * value is the JSON that extractServerParameter reads.
         */
        const val KEY_PARAMETER = "parameter"
        /**
         * Field names inside that JSON object; an absent or JSON-null field leaves the matching
         * ServerParameter property null.
         */
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
    }

    // Reports the SDK version parsed from a fixed three-part string; fewer than three parts gives
    // 0.0.0, and a non-numeric part would make toInt throw NumberFormatException.
    override fun getSDKVersionInfo(): VersionInfo {
        val versionString: String = "1.0.0"
        val splits: List<String> = versionString.split(".")
        return if (splits.size >= 3) {
            val major = splits[0].toInt()
            val minor = splits[1].toInt()
            val micro = splits[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun getVersionInfo(): VersionInfo {
        val versionString: String = "1.0.0.0"
        val splits: List<String> = versionString.split(".")
        return if (splits.size >= 4) {
            val major = splits[0].toInt()
            val minor = splits[1].toInt()
            val micro = splits[2].toInt() * 100 + splits[3].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        log("GAM Direct Custom Adapter init called")
        // Called before initializeSdk, so the flag is already set while DorvaDor initializes.
        DorvaDor.setFromCustomAdapter()
        // The GMA completion callback is wrapped, so completion is reported when DorvaDor finishes
        // initializing.
        DorvaDor.initializeSdk(context, SdkInitializationCallback(initializationCompleteCallback))
    }

    override fun loadAppOpenAd(
        configuration: MediationAppOpenAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load app open ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // When the parameter or its price field is missing, the safe-call chain yields null, and
        // toString turns that into the text "null", which setGAMeCPM then receives; the same holds
        // in each load method below.
        DorvaDor.setGAMeCPM(serverParameter?.yieldGroupBidPriceRange.toString(), AdType.APP_OPEN)
        // No fill is reported only after the price is stored, so DorvaDor gets the price even
        // though GMA gets no ad.
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }

    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load banner ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // Same path as app open, with the price tagged AdType.BANNER.
        DorvaDor.setGAMeCPM(serverParameter?.yieldGroupBidPriceRange.toString(), AdType.BANNER)
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }

    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load interstitial ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // Same path, with the price tagged AdType.INTERSTITIAL.
        DorvaDor.setGAMeCPM(serverParameter?.yieldGroupBidPriceRange.toString(), AdType.INTERSTITIAL)
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }

    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load native ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // Same path, with the price tagged AdType.NATIVE.
        DorvaDor.setGAMeCPM(serverParameter?.yieldGroupBidPriceRange.toString(), AdType.NATIVE)
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }

    override fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load rewarded ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // Same path, with the price tagged AdType.REWARDED.
        DorvaDor.setGAMeCPM(serverParameter?.yieldGroupBidPriceRange.toString(), AdType.REWARDED)
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val parameters = configuration.serverParameters
        val serverParameter = extractServerParameter(parameters)
        log(
            "load rewarded inter ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}"
        )
        // Rewarded interstitial uses the same configuration and callback types as loadRewardedAd,
        // so only this AdType tells the two apart for DorvaDor.
        DorvaDor.setGAMeCPM(
            serverParameter?.yieldGroupBidPriceRange.toString(),
            AdType.REWARDED_INTERSTITIAL
        )
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "No Fill", ""))
    }
}
