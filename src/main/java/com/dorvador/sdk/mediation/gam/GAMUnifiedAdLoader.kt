/*
 * Starts one Google Ad Manager request that can be answered by a native ad, a banner view or a
 * custom-format native ad, and reports whichever arrives by passing this same object to
 * unifiedAdCallback.onSuccess. Each success path stores its wrapper in the matching private field,
 * which the nativeAd, bannerAd and nativeCustomFormatAd getters expose. The loader is also the
 * AdListener for the request and for the banner view, so clicks and impressions go to
 * mediationCallback and load failures go to onFailure. The inner classes read and write the outer
 * mediationCallback, so setting it through any of them changes where those events go.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class GAMUnifiedAdLoader(
	private val configuration: MediationAdConfiguration,
	private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>,
): AdListener(), MediationUnifiedAd {

	override val adType: AdType = AdType.UNIFIED
	override val sdk: SDK = SDK.GAM
	override val ttl: Long = configuration.ttl
	override var eCPM: Double? = configuration.eCPM
	/**
	 * Only drops the three wrapper references, so the getters return null afterwards; the
	 * wrappers' own destroy methods are not called here.
	 */
	override fun destroy() {
		mediationBannerAd = null
		mediationNativeAd = null
		mediationNativeCustomFormatAd = null
	}

	/**
	 * Set from the value onSuccess returns when an ad arrives, and replaced by
	 * GAMMapper.setMediationCallBack, the UnifiedBannerAd setter or the custom-format lambda;
	 * onAdClicked and onAdImpression forward to whichever value is held at that moment.
	 */
	override var mediationCallback: MediationCallback? = null
	private var mediationNativeAd: MediationNativeAd? = null
	private var mediationNativeCustomFormatAd: MediationNativeCustomFormatAd? = null
	private var mediationBannerAd: MediationBannerAd? = null
	override val nativeAd: MediationNativeAd?
		get() = mediationNativeAd
	override val nativeCustomFormatAd: MediationNativeCustomFormatAd?
		get() = mediationNativeCustomFormatAd
	override val bannerAd: MediationBannerAd?
		get() = mediationBannerAd


	fun loadUnifiedAd() {
		// Computed once and used twice: as the sizes the loader accepts for a banner and as the
		// sizes set on the delivered AdManagerAdView.
		val backFillAdSizes = getBannerAdSizes(configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration)
		val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId).forNativeAd {
			// Each native response gets a new NativeAdView with its own MediaView, which GAMMapper
			// publishes as mediaView.
			mediationNativeAd = GAMNativeAd(GAMMapper(it, NativeAdView(configuration.context).also { view ->
				view.mediaView = MediaView(configuration.context)
			}), configuration.ttl).apply {
				// Copies the loader's current eCPM onto the wrapper.
				eCPM = this@GAMUnifiedAdLoader.eCPM
			}
			// Each paid event is logged as AD_ECPM with the raw values as strings; for example,
			// valueMicros 1500000 is stored as "1500000" and is not converted to currency units.
			it.setOnPaidEventListener { value ->
				AdLogger.logEvent(
					reqId = configuration.reqId,
					eventType = EventType.AD_ECPM,
					adType = AdType.NATIVE,
					placementId = configuration.placement.id,
					adUnitId = configuration.adUnitId,
					sdkName = configuration.sdk_name,
					configuration = configuration,
					params = mutableMapOf<String, String>().apply {
						put("valueMicros", value.valueMicros.toString())
						put("currencyCode", value.currencyCode)
						put("precision", value.precisionType.toString())
					}.toMap().also { log(it.toString(), "ad impression ecpm") }
				)
			}
			mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
		}.forAdManagerAdView({
			// Making this loader the view's listener sends banner clicks, impressions and failures
			// to the same overrides the native path uses.
			it.adUnitId = configuration.adUnitId
			it.setAdSizes(*backFillAdSizes)
			it.adListener = this@GAMUnifiedAdLoader
			mediationBannerAd = UnifiedBannerAd(configuration, it).apply {
				eCPM = this@GAMUnifiedAdLoader.eCPM
			}
			// onSuccess is called before the paid-event listener is attached, so the callback is
			// already in place when later events arrive.
			mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
			it.setOnPaidEventListener { value ->
				AdLogger.logEvent(
					reqId = configuration.reqId,
					eventType = EventType.AD_ECPM,
					adType = AdType.BANNER,
					placementId = configuration.placement.id,
					adUnitId = configuration.adUnitId,
					sdkName = configuration.sdk_name,
					configuration = configuration,
					params = mutableMapOf<String, String>().apply {
						put("valueMicros", value.valueMicros.toString())
						put("currencyCode", value.currencyCode)
						put("precision", value.precisionType.toString())
					}.toMap().also { map -> log(map.toString(), "ad impression ecpm") }
				)
			}
		}, *backFillAdSizes).apply {
			// Registers one custom-format handler for each id; a null or empty value registers
			// none.
			configuration.nativeCustomFormatId?.takeIf { it.isNotEmpty() }?.forEach {
				this.forCustomFormatAd(it,
					{ ad ->
						mediationNativeCustomFormatAd = GAMNativeCustomFormatAd(ad, configuration.ttl) { callback ->
							mediationCallback = callback
						}
						// As on the other paths, the object reported to onSuccess is the loader
						// itself, not the format wrapper.
						mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
					}, null)
			}
		}.withAdListener(
			this
		).withNativeAdOptions(
			NativeAdOptions.Builder()
				.setRequestCustomMuteThisAd(true)
				.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
				.build()
		).build()

		adLoader.loadAd(getAdRequest(
			mediationAdConfiguration = configuration,
			adTargeting = configuration.adTargeting
		))
	}

	override fun onAdClicked() {
		super.onAdClicked()
		mediationCallback?.onAdClicked()
	}

	/**
	 * Converts the Google error code and message into an AdError; mediationCallback is left
	 * unchanged.
	 */
	override fun onAdFailedToLoad(loadAdError: LoadAdError) {
		super.onAdFailedToLoad(loadAdError)
		unifiedAdCallback.onFailure(
			AdError(
				code = loadAdError.code,
				message = loadAdError.message
			)
		)
	}

	override fun onAdImpression() {
		super.onAdImpression()
		mediationCallback?.onAdImpression()
	}

	inner class GAMMapper(
		private val ad: NativeAd, private val adView: NativeAdView
	) : MediationNativeAdMapper() {

		init {
			headLine = ad.headline
			body = ad.body
			callToAction = ad.callToAction
			// Holds the icon URI as a string, or null when the ad has no icon or the icon has no
			// URI.
			logo = ad.icon?.uri?.toString()
			mediaView = adView.mediaView
			// Set to true so that clicks on native assets are handled through the NativeAdView
			// registered in trackViews.
			overrideClickHandling = true
		}

		override fun setMediationCallBack(callback: MediationCallback?) {
			this@GAMUnifiedAdLoader.mediationCallback = callback
		}

		override fun destroy() {
			ad.destroy()
		}

		override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
			super.trackViews(view, iconView, viewMap)
			// If the container is not a ViewGroup or has no children, nothing is wrapped after the
			// base-class call.
			val view = view as? ViewGroup ?: return
			// Moves the container's first child into the native ad view, which then takes its place
			val backFillAdView = view.children.firstOrNull() ?: return
			view.removeView(backFillAdView)
			adView.apply {
				// Asset views are looked up by the keys "headline", "body", "icon" and "cta"; a
				// missing key or a null map leaves that slot null.
				headlineView = viewMap?.get("headline")
				bodyView = viewMap?.get("body")
				this.iconView = viewMap?.get("icon")
				callToActionView = viewMap?.get("cta")
				removeView(backFillAdView)
				addView(backFillAdView)
				// Called after the asset views are assigned, so those views are the ones the ad
				// tracks.
				setNativeAd(ad)
			}
			(adView.parent as? ViewGroup)?.removeView(adView)
			view.addView(adView)
		}

	}

	/**
	 * Wraps the delivered AdManagerAdView. Its mediationCallback reads and writes the loader's
	 * field, so both objects always hold the same callback.
	 */
	inner class UnifiedBannerAd(
		private val configuration: MediationAdConfiguration,
		private val adManagerAdView: AdManagerAdView?
	) : MediationBannerAd {
		override val adType: AdType = AdType.UNIFIED
		override val sdk: SDK = SDK.GAM
		override val ttl: Long = configuration.ttl
		override var eCPM: Double? = configuration.eCPM
		override val view: View? = adManagerAdView
		override var mediationCallback: MediationCallback?
			get() = this@GAMUnifiedAdLoader.mediationCallback
			set(value) {
				this@GAMUnifiedAdLoader.mediationCallback = value
			}
		override fun destroy() {
			// Destroys the banner view; with a null view nothing happens.
			adManagerAdView?.destroy()
		}
	}
}
