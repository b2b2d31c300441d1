/*
 * With backfill on impression, a load does not refill the cache by itself. The test shows this by
 * comparing the ad unit's last request before and after a manual impression. It then shows that
 * the next load is answered from that refill without a new request.
 */
package com.dorvador.sdk.mediation

import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cache and backfill with enableBackfillAdRequestOnAdImpression on: the cache is refilled after an impression. */
@RunWith(RobolectricTestRunner::class)
class BackfillOnImpressionTest {

    @Test
    fun cacheIsRefilledAfterTheImpressionAndServesTheNextLoad() {
        Loads.start("/config-backfill-impression.json")
        StandInInventory.put("/impression/banner", Creative(Creative.Format.BANNER))
        val unit = "/impression/banner"
        val request = AdRequestConfiguration.builder(TestHost.context, "impression_banner").build()
        val outcome = CacheBackfillTest.Outcome(unit)
        val loader = DorvaDorAdLoader.builder().withAdsListener(outcome).withAdsEventsListener(Events()).build()

        loader.loadAd(request)
        TestHost.idleUntil { outcome.done }
        val first = outcome.ad!!
        val firstRequest = outcome.requestWhenAnswered
        // The last request is still the one that served the first load, so no refill has run yet.
        assertSame("no refill before the impression", firstRequest, StandInInventory.lastRequest(unit))

        (first.view as AdManagerAdView).recordManualImpression()
        // Recording the impression starts a new request for the unit, and its ad lands in the
        // cache under the placement.
        TestHost.idleUntil { StandInInventory.lastRequest(unit) !== firstRequest && AdsCache.exists("impression_banner") }
        val refillRequest = StandInInventory.lastRequest(unit)

        outcome.ad = null
        loader.loadAd(request)
        TestHost.idleUntil { outcome.done }
        assertNotSame(first, outcome.ad)
        // The second answer carries the refill's request, so it came from the cache.
        assertSame("served from the cache", refillRequest, outcome.requestWhenAnswered)
        // Serving from the cache started no further refill, because that waits for this ad's
        // impression.
        assertSame("no refill before its impression", refillRequest, StandInInventory.lastRequest(unit))
    }
}
