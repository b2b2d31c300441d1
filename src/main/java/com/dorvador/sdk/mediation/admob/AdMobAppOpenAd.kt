/*
 * Loads one AdMob app-open ad and serves as both the AdMob load callback and the mediation ad. The
 * caller builds it and calls loadAd; AdMob answers onAdLoaded or onAdFailedToLoad, which report to
 * the load callback. On success the callback's answer becomes mediationCallback, and a full-screen
 * content callback on the AdMob ad forwards clicks, impressions, opens, closes and show failures
 * to it. appOpenAd holds the ad until it is dismissed, fails to show or destroy runs.
 */
package com.dorvador.sdk.mediation.admob

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * An AdMob app-open ad that is also its own load callback; show events go to mediationCallback.
 */
internal class AdMobAppOpenAd(
  private val mediationAdConfiguration: MediationAdConfiguration,
  private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAd.AppOpenAdLoadCallback(), MediationAppOpenAd {
  override var mediationCallback: MediationAppOpenCallback? = null
  override val adType: AdType = AdType.APP_OPEN
  override val sdk: SDK = SDK.ADMOB
  override val ttl: Long = mediationAdConfiguration.ttl
  override val eCPM: Double? = mediationAdConfiguration.eCPM
  private var appOpenAd: AppOpenAd? = null

  override fun destroy() {
    appOpenAd = null
  }

  /**
   * Passing this as the callback makes onAdLoaded or onAdFailedToLoad the load's answer.
   */
  fun loadAd() {
    AppOpenAd.load(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId, AdRequest.Builder().build(), this)
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    super.onAdFailedToLoad(error)
    callback.onFailure(AdError(error.code, error.message))
  }

  override fun showAd(context: Context) {
    if (context is Activity) {
      appOpenAd?.show(context)
    } else {
      // AdMob needs an Activity to show, so another context fails with code 101 and nothing is
      // shown.
      mediationCallback?.onFailure(AdError(101, "Activity context is required"))
    }
  }

  override fun onAdLoaded(ad: AppOpenAd) {
    super.onAdLoaded(ad)
    appOpenAd = ad
    // If onSuccess returns null or a callback that is not an app-open one, the cast yields null
    // and show events reach nobody.
    mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdClicked() {
        mediationCallback?.onAdClicked()
      }

      override fun onAdDismissedFullScreenContent() {
        // Once dismissed the ad is dropped, so a later showAd does nothing.
        appOpenAd = null
        mediationCallback?.onAdClosed()
      }

      override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        appOpenAd = null
        mediationCallback?.onFailure(AdError(adError.code, adError.message))
      }

      override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        // The paid-event listener is set at the first impression; each paid event then logs
        // AD_ECPM with the value in micros, currency and precision as params.
        ad.onPaidEventListener = OnPaidEventListener {
          AdLogger.logEvent(
            mediationAdConfiguration.reqId,
            EventType.AD_ECPM,
            adType,
            mediationAdConfiguration.placement.id,
            mediationAdConfiguration.adUnitId,
            sdk,
            null,
            mediationAdConfiguration,
            buildMap {
              put("valueMicros", "${it.valueMicros}")
              put("currencyCode", it.currencyCode)
              put("precision", "${it.precisionType}")
            }
          )
        }
      }

      override fun onAdShowedFullScreenContent() {
        mediationCallback?.onAdOpened()
      }
    }
  }
}
