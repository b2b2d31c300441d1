/*
 * Loads placements of config-load-rules.json to check the waterfall. It covers targeting values
 * added to each request, sequential and header-bidding selection, and skipping of partners above
 * the SDK version and of configurations without an ad type or for video. It also covers the errors
 * a load answers with. The ACT value tells the flow apart: 2 marks a sequential load.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.os.Build
import com.google.android.gms.ads.Creative.Format
import com.google.android.gms.ads.StandInInventory
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The waterfall's rules and error answers (config-load-rules.json). */
@RunWith(RobolectricTestRunner::class)
class LoadRulesTest {

    @Before
    fun setUp() = Loads.start("/config-load-rules.json")

    private fun bannerUnit(loaded: Loaded) = ((loaded.ad as MediationBannerAd).view as AdManagerAdView).adUnitId

    @Test
    fun targetingKeysStrategyAndAppValuesReachTheRequest() {
        Loads.put("/r/targeted", Format.BANNER)
        // Values for one key reach the request joined with commas, and the publisher-provided id
        // is passed as given.
        Loads.load("targeted") { addCustomTargetingValue("section", listOf("news", "sport")); publisherProvidedId("ppid-7") }
        val request = StandInInventory.lastRequest("/r/targeted")
        val targeting = request.customTargeting
        assertEquals(listOf(Build.MODEL, "1.3.16", "1", "news,sport"),
            listOf("MODEL", "VERSION", "ACT", "section").map { targeting.getString(it) })
        assertEquals("ppid-7", request.publisherProvidedId)
    }

    @Test
    fun sequentialStrategyStopsAtTheFirstFillInPriorityOrder() {
        listOf("/r/seq-first", "/r/seq-second", "/r/seq-late").forEach { Loads.put(it, Format.BANNER) }
        val loaded = Loads.load("sequential")
        assertEquals("/r/seq-first", bannerUnit(loaded))
        // A sequential load stops at the first unit that fills, so later units never get a
        // request.
        assertEquals("2", StandInInventory.lastRequest("/r/seq-first").customTargeting.getString("ACT"))
        assertNull(StandInInventory.lastRequest("/r/seq-second"))
        assertNull(StandInInventory.lastRequest("/r/seq-late"))
    }

    @Test
    fun headerBiddingServesTheHighestBid() {
        Loads.put("/r/bid-low", Format.BANNER)
        Loads.put("/r/bid-high", Format.BANNER)
        val loaded = Loads.load("bidding")
        assertEquals("/r/bid-high", bannerUnit(loaded))
        // Both bidders are asked, and the higher one wins at 3.5.
        assertEquals(3.5, loaded.ad!!.eCPM!!, 0.0)
        assertNotNull(StandInInventory.lastRequest("/r/bid-low"))
    }

    @Test
    fun partnerAboveTheSdkVersionIsSkipped() {
        Loads.put("r-gated", Format.BANNER)
        // The only unit sits behind a partner the SDK version rules out, so nothing is requested
        // and the load answers no fill (code 3).
        assertEquals(3, Loads.load("gated").error!!.code)
        assertNull(StandInInventory.lastRequest("r-gated"))
    }

    @Test
    fun errorsAnswerWithTheirCodes() {
        // Code 2 answers a placement missing from the config, code 3 one with nothing to serve.
        assertEquals(AdError(2, "Placement not found"), Loads.load("nowhere").error)
        assertEquals(AdError(3, "No fill"), Loads.load("empty").error)
    }

    @Test
    fun configurationsWithoutAnAdTypeOrOfVideoAreSkipped() {
        Loads.put("/r/after-video", Format.BANNER)
        val loaded = Loads.load("video")
        // The load answers banner with no error, from the unit after the skipped entries.
        assertEquals(listOf("banner", null), listOf(loaded.callback, loaded.error))
        assertEquals("/r/after-video", bannerUnit(loaded))
    }

    @Test
    fun showFailureAfterTheLoadDoesNotAnswerTheLoadAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Loads.put("/r/reshown", Format.REWARDED)
        Loads.put("/r/unshown", Format.INTERSTITIAL)
        val rewarded = Loads.load("reshown")
        (rewarded.ad as MediationRewardedAd).showAd(activity)
        TestHost.idleUntil { true }
        StandInInventory.dismissShownAd()
        (rewarded.ad as MediationRewardedAd).showAd(activity)
        val interstitial = Loads.load("unshown")
        (interstitial.ad as MediationInterstitialAd).showAd(TestHost.context)
        TestHost.idleUntil { true }
        assertEquals(listOf(null, null), listOf(rewarded.error, interstitial.error))
    }
}
