/*
 * Loads one AdMob interstitial and exposes it as a `MediationInterstitialAd`, acting as its own
 * load callback. `loadAd` starts the request. On success the loaded ad is stored, the mediation
 * callback is taken from `onSuccess`, and a full-screen callback is attached that forwards clicks,
 * opens, impressions and dismissals. `showAd` only works after a successful load and needs an
 * `Activity`. Paid events after an impression are logged with value, currency and precision.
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
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdMobInterstitialAd(private val mediationAdConfiguration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>) : InterstitialAdLoadCallback(),
  MediationInterstitialAd {
  /**
   * Stays null if `onSuccess` returns something that is not a `MediationInterstitialCallback`; in
   * that case every forwarded full-screen event is dropped.
   */
  override var mediationCallback: MediationInterstitialCallback? = null
  override fun destroy() {}
  override val adType: AdType = AdType.INTERSTITIAL
  override val sdk: SDK = SDK.ADMOB
  /**
   * Copied once at construction, unlike the banner, which re-reads its TTL from the configuration.
   */
  override val ttl: Long = mediationAdConfiguration.ttl
  override val eCPM: Double? = mediationAdConfiguration.eCPM
  /**
   * Set only in `onAdLoaded`, so calling `showAd` before a successful load throws
   * `UninitializedPropertyAccessException`.
   */
  private lateinit var interstitialAd: InterstitialAd

  fun loadAd() {
    // The request carries no extra parameters; the outcome arrives on this object's `onAdLoaded`
    // or `onAdFailedToLoad`.
    InterstitialAd.load(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId, AdRequest
      .Builder().build()
      , this)
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    super.onAdFailedToLoad(error)
    callback.onFailure(AdError(error.code, error.message))
  }

  override fun showAd(context: Context) {
    // `InterstitialAd.show` needs an `Activity`; any other `Context` is reported as failure code
    // 101 through the load callback.
    if (context is Activity) {
      interstitialAd.show(context)
    } else {
      AdmobLoadErrors.notifyFailure(101, "Activity context is required", callback)
    }
  }

  override fun onAdLoaded(ad: InterstitialAd) {
    super.onAdLoaded(ad)
    interstitialAd = ad
    // The safe cast yields null instead of throwing when the returned callback has a different
    // type.
    mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    // Attached after `onSuccess`, so `mediationCallback` is already set when full-screen events
    // start arriving.
    interstitialAd.fullScreenContentCallback = object: FullScreenContentCallback() {
      override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
      }

      override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        mediationCallback?.onAdClosed()
      }

      override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
        // Registered at impression time; each impression replaces any listener set before.
        interstitialAd.onPaidEventListener = OnPaidEventListener {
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
        super.onAdShowedFullScreenContent()
        mediationCallback?.onAdOpened()
      }
    }

  }
}
