/*
 * Adapts the AdMob SDK to the mediation `Adapter` contract by handing each ad format to its own
 * loader object. Initialization succeeds at once for configurations flagged `fromCustomAdapter`;
 * otherwise `MobileAdsInitializer` runs on an IO coroutine and reports through the same callback.
 * Each supported `load*` call builds a fresh per-request object that owns the load callback and
 * later reports success or failure itself. Native custom-format and unified requests fail
 * immediately with code 5. Unified app-open requests fall through to the interface's default.
 */
package com.dorvador.sdk.mediation.admob

import android.content.Context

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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdMobAdapter : Adapter {
  override fun initializeSdk(context : Context, configuration : MediationConfiguration, callback : InitializationCompleteCallback) {
    // A custom-adapter configuration skips the initializer entirely and reports success
    // synchronously on the calling thread.
    if (configuration.fromCustomAdapter) {
      callback.onInitializationSucceeded()
    } else {
      // The scope is created per call and never stored, so nothing in this class can cancel the
      // launched initialization job.
      CoroutineScope(Dispatchers.IO).launch {
        MobileAdsInitializer(context, callback).initialize()
      }
    }
  }

  override fun loadAppOpenAd(
    configuration : MediationAdConfiguration,
    callback : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
  ) {
    // The new ad object keeps the callback and is the one that later calls its success or failure
    // method, so this method returns before any outcome.
    AdMobAppOpenAd(configuration, callback).loadAd()
  }

  override fun loadBannerAd(
    configuration : MediationAdConfiguration,
    callback : MediationAdLoadCallback<MediationBannerAd, MediationCallback>
  ) {
    AdMobBannerAd(configuration, callback).loadAd()
  }

  override fun loadInterstitialAd(
    configuration : MediationAdConfiguration, callback : MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
  ) {
    AdMobInterstitialAd(configuration, callback).loadAd()
  }

  override fun loadNativeAd(
    configuration : MediationAdConfiguration, callback : MediationAdLoadCallback<MediationNativeAd, MediationCallback>
  ) {
    // Native ads go through a loader object that receives configuration and callback per call,
    // rather than an ad object built around them.
    AdMobNativeAdLoader().loadNativeAd(configuration, callback)
  }

  override fun loadNativeCustomFormatAd(
    configuration : MediationAdConfiguration, callback : MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
  ) {
    // Failure is delivered synchronously with code 5, so the caller learns before this method
    // returns that the format is unavailable here.
    AdmobLoadErrors.notifyFailure(
      5, "AdMob sdk doesn't supports native custom ad", callback
    )
  }

  override fun loadRewardedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
  ) {
    AdMobRewardedAd(configuration,callback).loadAd()
  }

  override fun loadRewardedInterstitialAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
  ) {
    AdMobRewardedInterstitialAd(configuration,callback).loadAd()
  }

  override fun loadUnifiedAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
  ) {
    AdmobLoadErrors.notifyFailure(5, "AdMob sdk doesn't supports unified ad", callback)
  }

  override fun loadUnifiedAoiAd(
    configuration: MediationAdConfiguration,
    callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
  ) {
    // No AdMob-specific handling; whatever `Adapter` defines by default decides the outcome.
    super.loadUnifiedAoiAd(configuration, callback)
  }
}
