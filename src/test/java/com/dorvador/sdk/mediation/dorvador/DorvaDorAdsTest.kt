package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.InterstitialAdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.StandInAds
import com.dorvador.sdk.mediation.TestHost
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DorvaDorAdsTest {
    private val events = mutableListOf<String>()
    private var loaded: Any? = null

    @Before
    fun start() = StandInAds.initialize()

    private fun load(placement: String) {
        DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) { loaded = ad }
            override fun onNativeAdLoaded(ad: MediationNativeAd) { loaded = ad }
            override fun onFailure(adError: AdError) { loaded = adError }
        }).withInterstitialAdEventsListener(object : InterstitialAdEventsListener {
            override fun onAdOpened() { events += "opened" }
            override fun onAdClosed() { events += "closed" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdImpression() { events += "impression" }
        }).build().loadAd(AdRequestConfiguration.builder(TestHost.context, placement).build())
        TestHost.idleUntil { loaded != null }
    }

    @Test
    fun interstitialShowsTheServedHtmlAndReportsImpressionAndClick() {
        load("dv_interstitial")
        val ad = loaded as MediationInterstitialAd
        assertEquals(SDK.DORVADOR, ad.sdk)
        ad.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        val webView = (content.getChildAt(0) as DorvadorInterstitialAdView).getChildAt(0) as WebView
        val html = String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html, html.contains("https://example.com/land"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("https://example.com/land"))
        TestHost.idleUntil { TestHost.server.trackerHits().containsAll(listOf("/track/imp?id=inter", "/track/click?id=inter")) }
        assertEquals(listOf("opened", "impression", "clicked"), events)
        ShadowDialog.getLatestDialog().dismiss()
        TestHost.idleUntil { "closed" in events }
    }

    @Test
    fun nativeAdExposesItsFieldsAndTheMediaViewShowsTheServedImage() {
        load("dv_native")
        val ad = loaded as MediationNativeAd
        assertEquals(listOf("Fresh figs", "Picked today", "Order"), listOf(ad.headLine, ad.body, ad.callToAction))
        assertEquals(TestHost.server.baseUrl() + "/img/ad.png", ad.imageURL)
        val mediaView = ad.mediaView as DorvaDorMediaView
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(FrameLayout(TestHost.context).apply { addView(mediaView, FrameLayout.LayoutParams(300, 200)) })
        TestHost.idleUntil { (mediaView.getChildAt(0) as? ImageView)?.drawable != null }
        val drawable = (mediaView.getChildAt(0) as ImageView).drawable
        assertEquals(3 to 2, drawable.intrinsicWidth to drawable.intrinsicHeight)
    }

    @Test
    fun anAdUnitTheServerHasNoAdForIsNoFill() {
        load("dv_empty")
        assertEquals(3, (loaded as AdError).code)
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
