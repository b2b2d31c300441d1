package com.dorvador.sdk.mediation.dorvador

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.Events
import com.dorvador.sdk.mediation.Loads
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
    @Before
    fun start() = StandInAds.start()

    @Test
    fun interstitialShowsTheServedHtmlAndReportsImpressionAndClick() {
        val events = Events()
        // One Events object serves every events listener, so seen collects everything the
        // interstitial reports.
        val ad = Loads.load("dv_interstitial", events).ad as MediationInterstitialAd
        assertEquals(SDK.DORVADOR, ad.sdk)
        // setup() drives the activity through create, start and resume before the ad is shown in
        // it.
        ad.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        // Relies on the layout: the dialog content's first child is the ad view, and that view's
        // first child is the WebView.
        val webView = (content.getChildAt(0) as DorvadorInterstitialAdView).getChildAt(0) as WebView
        // The WebView was given its HTML Base64-encoded, so it is decoded before searching for the
        // landing URL.
        val html = String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html, html.contains("https://example.com/land"))
        // Calls the WebViewClient directly, as a tap on the landing link would; the click tracker
        // hit is expected from this.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("https://example.com/land"))
        TestHost.idleUntil { TestHost.server.trackerHits().containsAll(listOf("/track/imp?id=inter", "/track/click?id=inter")) }
        ShadowDialog.getLatestDialog().dismiss()
        // Closing is reported only after the dialog is dismissed, so the test waits for "close"
        // before checking the order.
        TestHost.idleUntil { "close" in events.seen }
        assertEquals(listOf("open", "impression", "click", "close"), events.seen)
    }

    @Test
    fun nativeAdExposesItsFieldsAndTheMediaViewShowsTheServedImage() {
        val ad = Loads.load("dv_native").ad as MediationNativeAd
        assertEquals(listOf("Fresh figs", "Picked today", "Order"), listOf(ad.headLine, ad.body, ad.callToAction))
        val mediaView = ad.mediaView as DorvaDorMediaView
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(FrameLayout(TestHost.context).apply { addView(mediaView, FrameLayout.LayoutParams(300, 200)) })
        // The image loads asynchronously; the media view's first child is polled until it has a
        // drawable.
        TestHost.idleUntil { (mediaView.getChildAt(0) as? ImageView)?.drawable != null }
        val drawable = (mediaView.getChildAt(0) as ImageView).drawable
        // img/ad.png is 3x2, fitted into the view
        assertEquals(1.5, drawable.intrinsicWidth.toDouble() / drawable.intrinsicHeight, 0.01)
    }

    @Test
    fun anAdUnitTheServerHasNoAdForIsNoFill() {
        // Loads.load returns once onFailure sets error, so no typed callback or ad is set here.
        assertEquals(3, Loads.load("dv_empty").error?.code)
    }

    /**
     * Shaped like a user tap on a top-level link: main frame, with a gesture, GET, no redirect and
     * no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
