/*
 * Bridges the mediation layer to Google Mobile Ads for Ad Manager. initializeSdk checks whether
 * the Mobile Ads status map already has the MobileAds entry. If it does, it reports success at
 * once and logs each adapter state; otherwise it starts MobileAdsInitializer on an IO coroutine.
 * Each load method creates one object for its format, keeps it in a field and starts its load.
 * setAdeCPM later pushes eCPM values onto those stored objects. The request-building function at
 * the end turns a configuration's targeting map into an AdManagerAdRequest for the format classes.
 */
package com.dorvador.sdk.mediation.gam

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GAMAdapter : Adapter {
    /**
     * Each field holds only the object from the latest load call of its format, replacing any
     * earlier one.
     */
    private var bannerAd: GAMBannerAd? = null
    private var interstitialAd: GAMInterstitialAd? = null
    /**
     * Shared by native and native custom format loads, so whichever of the two loaded last
     * receives NATIVE eCPM updates.
     */
    private var nativeAd: GAMNativeAdLoader? = null
    private var rewardedInterstitialAd: GAMRewardedInterstitialAd? = null
    private var rewardedAd: GAMRewardedAd? = null
    private var appOpenAd: GamAppOpenAd? = null
    private var unifiedAd: GAMUnifiedAdLoader? = null

    override fun initializeSdk(
            context: Context,
            configuration: MediationConfiguration,
            callback: InitializationCompleteCallback
    ) {
        // Set only when the current status map contains the MobileAds entry.
        var isInitialized = false
        try {
            val status: InitializationStatus? = MobileAds.getInitializationStatus()
            status?.adapterStatusMap?.let {
                for ((adapterClass, status) in it) {
                    if (adapterClass == "com.google.android.gms.ads.MobileAds") {
                        isInitialized = true
                    }
                }
            }
        } catch (e: Exception) {}

        if (isInitialized) {
            callback.onInitializationSucceeded()
            // The status is read again here only to log each adapter's initialization state name.
            val statusMaps = MobileAds.getInitializationStatus()
            statusMaps?.adapterStatusMap?.let {
                for ((adapterClass, status) in it) {
                    log(status.initializationState.name, adapterClass)
                }
            }

        }else {
            // The coroutine scope is created here and kept in no field; MobileAdsInitializer
            // receives the callback to report the outcome.
            CoroutineScope(Dispatchers.IO).launch { MobileAdsInitializer(context,callback).initialize() }
        }
    }

    override fun loadAppOpenAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>) {
        appOpenAd = GamAppOpenAd(configuration,callback).also {
            it.loadAd()
        }
    }

    override fun loadBannerAd(
            configuration: MediationAdConfiguration,
            callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        bannerAd = GAMBannerAd(configuration,callback).also {
            it.loadAd()
        }
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        interstitialAd =GAMInterstitialAd(configuration,callback).also {
            it.loadAd()
        }
    }

    override fun loadNativeAd(
            configuration: MediationAdConfiguration,
            callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        nativeAd = GAMNativeAdLoader().also {
            it.loadNativeAd(configuration,callback)
        }
    }

    override fun loadNativeCustomFormatAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>) {
        nativeAd = GAMNativeAdLoader().also {
            it.loadNativeCustomFormatAd(configuration,callback)
        }
    }

    override fun loadRewardedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) {
        rewardedAd = GAMRewardedAd(configuration,callback).also {
            it.loadAd()
        }
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        rewardedInterstitialAd = GAMRewardedInterstitialAd(configuration,callback).also {
            it.loadAd()
        }
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        unifiedAd = GAMUnifiedAdLoader(configuration,callback).also {
            it.loadUnifiedAd()
        }
    }

    override fun loadUnifiedAoiAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>) {
        // The unified app-open object is kept in no field, so setAdeCPM does not reach it.
        GAMUnifiedAoiAd(configuration,callback).also {
            it.loadAd()
        }
    }

    /**
     * Writes the eCPM onto the latest object of the given format. BANNER and NATIVE also update
     * the unified loader. Formats that have not been loaded are null and skipped, and ad types not
     * listed are ignored.
     */
    fun setAdeCPM(eCPM: Double, adType: AdType) {
        when(adType) {
            AdType.BANNER -> {
                bannerAd?.eCPM = eCPM
                unifiedAd?.eCPM = eCPM
            }
            AdType.NATIVE -> {
                nativeAd?.eCPM = eCPM
                unifiedAd?.eCPM = eCPM
            }
            AdType.INTERSTITIAL -> {
                interstitialAd?.eCPM = eCPM
            }
            AdType.REWARDED -> {
                rewardedAd?.eCPM = eCPM
            }
            AdType.REWARDED_INTERSTITIAL -> {
                rewardedInterstitialAd?.eCPM = eCPM
            }
            AdType.APP_OPEN -> {
                appOpenAd?.eCPM = eCPM
            }
            else -> {}
        }
    }

}

/**
 * String values become single-value custom targeting, and non-empty lists keep only their String
 * elements. Anything else, including nulls and empty lists, is dropped. For example, an entry a to
 * "x" and b to a list of "y" and 3 yields a=x and b=[y].
 */
internal fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String,String?>?):AdManagerAdRequest {
    val adRequestBuilder = AdManagerAdRequest.Builder()
    this.getAdRequestAsMap(adTargeting).forEach { (k, v) ->
        if (v is String) {
            adRequestBuilder.addCustomTargeting(k, v)
        } else if (v is List<*> && v.isNotEmpty()) {
           adRequestBuilder.addCustomTargeting(k, v.filterIsInstance<String>())
        }
    }

    // A publisher-provided ID is set only when the configuration has one.
    this.publisherProvidedId?.let { adRequestBuilder.setPublisherProvidedId(it) }

    return adRequestBuilder.build()
}

/**
 * Non-extension form that delegates to the extension above. The JvmName keeps its JVM signature
 * apart from the extension's, which compiles to the same parameters.
 */
@JvmName("getAdRequestFor") internal fun getAdRequest(mediationAdConfiguration: MediationAdConfiguration, adTargeting: Map<String, String?>?) = mediationAdConfiguration.getAdRequest(adTargeting)
