/*
 * Loads one banner through an `AdManagerAdView` and presents it to mediation, acting as that
 * view's `AdListener`. `loadAd` creates the view, sizes it, registers this object as listener and
 * requests an ad. The view's load result goes to the load callback. The `MediationCallback`
 * returned on success then receives clicks and impressions. Paid events after an impression are
 * logged with their value, currency and precision.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class AdMobBannerAd(private val configuration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>): AdListener(),
  MediationBannerAd {
  /**
   * Stays null until `loadAd` runs; `view` and `destroy` both read it, so before loading they
   * return null and do nothing.
   */
  private var adView: AdManagerAdView? = null
  override fun destroy() {
    adView?.destroy()
  }

  override val adType: AdType = AdType.BANNER
  override val sdk: SDK = SDK.ADMOB
  /**
   * Read through a getter, so it always reflects the configuration's current value rather than one
   * captured at construction.
   */
  override val ttl: Long
    get() = configuration.ttl
  override val eCPM: Double? = configuration.eCPM
  /**
   * Assigned only from the return of `callback.onSuccess`; any click or impression arriving while
   * it is null is silently dropped.
   */
  override var mediationCallback: MediationCallback? = null
  override val view: View?
    get() = adView

  fun loadAd() {
    val builder =
      AdLoader.Builder(configuration.context, configuration.adUnitId)
    // Sizes derive from the configured adaptive width and height and are spread into `setAdSizes`
    // as varargs.
    val initialAdSize = getBannerAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)

    AdManagerAdView(configuration.context).also {adView ->
      adView.adUnitId = configuration.adUnitId
      adView.setAdSizes(*initialAdSize)
      adView.adListener = this
      // Stored before `loadAd` is called on the view, so the safe call below always reaches this
      // new view.
      this.adView = adView
    }

    builder.withAdListener(this)
    adView?.loadAd(AdManagerAdRequest.Builder().build())
  }

  override fun onAdClicked() {
    super.onAdClicked()
    mediationCallback?.onAdClicked()
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    super.onAdFailedToLoad(error)
    // Copies the AdMob error code and message into the mediation `AdError`.
    callback.onFailure(AdError(error.code, error.message))
  }

  override fun onAdImpression() {
    super.onAdImpression()
    mediationCallback?.onAdImpression()
    // The paid-event listener is attached only once an impression occurs, and each impression
    // replaces the previous listener.
    adView?.onPaidEventListener = OnPaidEventListener {
      AdLogger.logEvent(
        configuration.reqId,
        EventType.AD_ECPM,
        adType,
        configuration.placement.id,
        configuration.adUnitId,
        sdk,
        null,
        configuration,
        buildMap {
          put("valueMicros", "${it.valueMicros}")
          put("currencyCode", it.currencyCode)
          put("precision", "${it.precisionType}")
        }
      )
    }
  }

  override fun onAdLoaded() {
    super.onAdLoaded()
    // Reports this object as the loaded banner and keeps the returned callback for later click and
    // impression events.
    mediationCallback = callback.onSuccess(this)
  }
}
