/*
 * Acts as Google Mobile Ads calling DorvaDorCustomEventAdapter.loadNativeAd and records what comes
 * back. load puts a server parameter JSON under GAMDirectCustomAdapter.KEY_PARAMETER in the
 * Bundle, then runs the main looper until the load callback sets mapper or error. The mapper that
 * onSuccess receives gets gmaCallback back, so its later impression and click reports land in
 * reported. StandInAds.start serves the inventory and images each test reads.
 */
package com.dorvador.sdk.mediation.customevent

import android.os.Bundle
import android.view.View
import com.dorvador.sdk.mediation.StandInAds
import com.dorvador.sdk.mediation.TestHost
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays Google Mobile Ads: loads the custom event's native ad with a server parameter and records what comes back. */
@RunWith(RobolectricTestRunner::class)
class DorvaDorCustomEventTest {
    private var mapper: UnifiedNativeAdMapper? = null
    private var error: AdError? = null
    private val reported = mutableListOf<String>()

    @Before
    fun start() = StandInAds.start()

    private fun load(placementId: String, priceRange: String? = null) {
        // org.json drops a key put with a null value, so without a price range the parameter holds
        // only placement_id.
        val parameter = JSONObject().put("placement_id", placementId).put("yield_group_bid_price_range", priceRange)
        val configuration = MediationNativeAdConfiguration(TestHost.context, Bundle().apply { putString(GAMDirectCustomAdapter.KEY_PARAMETER, parameter.toString()) })
        DorvaDorCustomEventAdapter().loadNativeAd(configuration, object : MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> {
            override fun onSuccess(ad: UnifiedNativeAdMapper): MediationNativeAdCallback { mapper = ad; return gmaCallback }
            override fun onFailure(adError: AdError) { error = adError }
        })
        // Returns on either answer; if neither comes within the default 15 seconds, idleUntil
        // throws.
        TestHost.idleUntil { mapper != null || error != null }
    }

    @Test
    fun mapsTheCachedDorvaDorAdWithBothImagesIntoGoogleMobileAds() {
        load("dv_native")
        val ad = mapper!!
        assertEquals(listOf("Fresh figs", "Picked today", "Order"), listOf(ad.headline, ad.body, ad.callToAction))
        // The icon is img/logo.png (4x4), so a width of 4 shows it was downloaded and decoded.
        assertEquals(4, ad.icon.drawable.intrinsicWidth)
        assertEquals(TestHost.server.baseUrl() + "/img/ad.png", ad.images.single().uri.toString())
        // The single image is img/ad.png (3x2), hence width 3.
        assertEquals(3, ad.images.single().drawable.intrinsicWidth)
        val container = View(TestHost.context)
        ad.trackViews(container, mapOf("headline" to View(TestHost.context)), emptyMap())
        // The click goes to the container passed to trackViews, not to the headline view.
        container.performClick()
        TestHost.idleUntil { TestHost.server.trackerHits().containsAll(listOf("/track/imp?id=native", "/track/click?id=native")) }
        // The tracker hits are awaited first; then the adapter must have reported to Google Mobile
        // Ads in order, impression before click.
        assertEquals(listOf("impression", "click"), reported)
    }

    @Test
    fun aFailedImageDownloadLeavesItsSlotEmptyAndStillMapsTheAd() {
        load("dv_broken_image")
        assertEquals("No picture", mapper!!.headline)
        assertEquals(4, mapper!!.icon.drawable.intrinsicWidth)
        // The failed image leaves images empty, while the icon still loads and the ad is still
        // delivered.
        assertEquals(emptyList<Any>(), mapper!!.images)
    }

    @Test
    fun nothingCachedInThePriceRangeIsNoFill() {
        load("dv_empty", "1.0 - 2.0")
        assertNull(mapper)
        // A load with a price range but nothing matching fails with ERROR_CODE_NO_FILL and never
        // calls onSuccess.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, error!!.code)
    }

    /**
     * Initialised with the instance, before any test calls load, so onSuccess never returns null.
     */
    private val gmaCallback = object : MediationNativeAdCallback {
        override fun reportAdImpression() { reported += "impression" }
        override fun reportAdClicked() { reported += "click" }
        override fun onAdOpened() { reported += "opened" }
        override fun onAdClosed() { reported += "closed" }
        override fun onAdLeftApplication() { reported += "left" }
    }
}
