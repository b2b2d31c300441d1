/*
 * Drives GAMDirectCustomAdapter the way Google Mobile Ads calls it and checks how DorvaDor answers
 * custom-event loads. The initialize call of the adapter starts the SDK once against
 * config-gam-custom-event.json. Its banner load reports no fill while putting the price range it
 * receives on the cached GAM banner. loadAdForCustomEvent serves a cached ad only when its eCPM
 * lies in the requested range.
 */
package com.dorvador.sdk.mediation

import android.os.Bundle
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter
import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.google.android.gms.ads.AdError as GmaAdError
import com.google.android.gms.ads.mediation.MediationBannerAd as GmaBannerAd

/** GAMDirectCustomAdapter as Google Mobile Ads drives it, and the custom-event loads it prices. */
@RunWith(RobolectricTestRunner::class)
class GamCustomEventTest {

    companion object {
        /** What GMA's initialization callback heard: "ok" or the error. */
        var gmaInitialization: String? = null
    }

    @Before
    fun setUp() {
        // Cleared for every test, so stocked creatives and recorded requests do not carry over.
        StandInInventory.clear()
        // The companion field outlives a single test instance. Only the first test in the process
        // starts WorkManager, publishes the config and initializes the adapter, and later tests
        // reuse that start.
        if (gmaInitialization == null) {
            TestHost.startWorkManager()
            TestHost.publishConfig(javaClass.getResource("/config-gam-custom-event.json")!!.readText())
            GAMDirectCustomAdapter().initialize(TestHost.context, object : InitializationCompleteCallback {
                override fun onInitializationSucceeded() { gmaInitialization = "ok" }
                override fun onInitializationFailed(error: String) { gmaInitialization = error }
            }, emptyList())
            TestHost.idleUntil { gmaInitialization != null }
        }
    }

    private fun load(request: AdRequestConfiguration, customEvent: Boolean): CacheBackfillTest.Outcome {
        val outcome = CacheBackfillTest.Outcome("/hb/high")
        val loader = DorvaDorAdLoader.builder().withAdsListener(outcome).build()
        // customEvent picks the custom-event entry point, which honours the yield group price
        // range; otherwise the plain load runs.
        if (customEvent) loader.loadAdForCustomEvent(request) else loader.loadAd(request)
        TestHost.idleUntil { outcome.done }
        return outcome
    }

    private fun request(placement: String, range: String? = null) =
        AdRequestConfiguration.builder(TestHost.context, placement).yieldGroupBidPriceRange(range).build()

    @Test
    fun initializeStartsDorvaDorAndLoadsReportNoFillWhilePricingTheGamAd() {
        assertEquals("ok", gmaInitialization)
        StandInInventory.put("/gce/banner", Creative(Creative.Format.BANNER))
        load(request("gce_banner"), customEvent = false)
        TestHost.idleUntil { AdsCache.exists("gce_banner") } // the refill: the last loaded GAM banner

        var error: GmaAdError? = null
        val parameter = """{"placement_id": "gce_banner", "yield_group_bid_price_range": "1.5-2.5"}"""
        // The bundle is what GMA hands a custom event: a JSON string naming the placement and a
        // price range.
        GAMDirectCustomAdapter().loadBannerAd(
            MediationBannerAdConfiguration(TestHost.context, Bundle().apply { putString(GAMDirectCustomAdapter.KEY_PARAMETER, parameter) }),
            object : MediationAdLoadCallback<GmaBannerAd, MediationBannerAdCallback> {
                override fun onSuccess(ad: GmaBannerAd): MediationBannerAdCallback = throw AssertionError("no fill expected")
                override fun onFailure(adError: GmaAdError) { error = adError }
            })
        // Code 3 is the no-fill answer: the adapter declines the slot itself.
        assertEquals(3, error!!.code)
        // The cached GAM banner now carries 1.5, the lower bound of the range the adapter was
        // given, and the next plain load serves it at that price.
        assertEquals(1.5, load(request("gce_banner"), customEvent = false).ad!!.eCPM!!, 0.0)
    }

    @Test
    fun customEventLoadWithARangeGetsTheHeaderBiddingEntryInRange() {
        StandInInventory.put("/hb/low", Creative(Creative.Format.BANNER))
        StandInInventory.put("/hb/high", Creative(Creative.Format.BANNER))
        // a miss without a range loads afresh (the bidder at 2.0 wins), then the cache is refilled
        assertEquals(2.0, load(request("hb_banner"), customEvent = true).ad!!.eCPM!!, 0.0)
        TestHost.idleUntil { AdsCache.exists("hb_banner") }
        // Kept to show below that the served ad came from this refill's request.
        val refillRequest = StandInInventory.lastRequest("/hb/high")

        // The cached 2.0 lies outside 2.5–3.0, so it is not served and the answer is no fill.
        assertEquals(3, load(request("hb_banner", "2.5-3.0"), customEvent = true).error!!.code)
        val served = load(request("hb_banner", "1.5-2.5"), customEvent = true)
        assertEquals(2.0, served.ad!!.eCPM!!, 0.0)
        // The same request object proves the cached ad was served with no new request to the
        // inventory.
        assertSame("served without a new request", refillRequest, served.requestWhenAnswered)
    }
}
