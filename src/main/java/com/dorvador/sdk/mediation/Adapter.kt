/*
 * Defines what each ad partner's adapter does: start its SDK, then load ads per format into a
 * MediationAdLoadCallback whose onSuccess returns the event callback for that ad. Only
 * initializeSdk has no default; each load method defaults to an immediate failure, so an adapter
 * overrides just the formats it serves. AdapterFactory picks the adapter for an SDK.
 */
package com.dorvador.sdk.mediation

import android.content.Context

/**
 * An ad partner's adapter. Each load answers its callback exactly once; a format the partner does
 * not serve answers onFailure with code 5.
 */
interface Adapter {
    /**
     * The only member without a body; its result reaches the caller only through callback.
     */
    fun initializeSdk(context: Context, configuration: MediationConfiguration, callback: InitializationCompleteCallback)

    /**
     * The default fails inside the caller's own call, before any loading starts.
     */
    fun loadBannerAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.BANNER))

    fun loadInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.INTERSTITIAL))

    fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.NATIVE))

    fun loadNativeCustomFormatAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.NATIVE_CUSTOM))

    fun loadRewardedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.REWARDED))

    /**
     * Rewarded interstitials share the rewarded ad and callback types; only the ad type in the
     * error differs.
     */
    fun loadRewardedInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.REWARDED_INTERSTITIAL))

    fun loadUnifiedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.UNIFIED))

    fun loadAppOpenAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.APP_OPEN))

    /**
     * Answers with an app-open ad type, like loadAppOpenAd.
     */
    fun loadUnifiedAoiAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>) =
        callback.onFailure(unsupported(configuration, AdType.UNIFIED_AOI))

    /**
     * The message joins the SDK enum constant's name with the ad type's value.
     */
    private fun unsupported(configuration: MediationAdConfiguration, adType: AdType) =
        AdError(5, "${configuration.sdk_name.name} sdk doesn't support ${adType.value} ad")
}

interface AdapterFactory {
    fun createAdapter(sdk: SDK): Adapter
}

/**
 * Told once when an adapter's partner SDK has started, or why it could not.
 */
interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
    fun onInitializationFailed(error: String)
}
