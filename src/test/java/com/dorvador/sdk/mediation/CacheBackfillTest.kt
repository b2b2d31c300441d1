/*
 * Tests the cache refill that follows each load when backfill on impression is off. Outcome notes
 * the ad unit's last request at the moment the listener answered. Comparing that by identity with
 * StandInInventory.lastRequest tells whether an answer came from a fresh request or from the
 * cache, and whether a refill ran afterwards. Each test starts from /config-cache.json.
 */
package com.dorvador.sdk.mediation

import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cache and backfill with enableBackfillAdRequestOnAdImpression off: every load refills the cache at once. */
@RunWith(RobolectricTestRunner::class)
class CacheBackfillTest {

    /** What one load's listener heard, and the ad unit's last request at the moment it heard it. */
    class Outcome(private val adUnitId: String) : MediationAdListener() {
        var ad: MediationBannerAd? = null
        var error: AdError? = null
        /**
         * Compared only by identity: assertSame and !== on it tell one request from another.
         */
        var requestWhenAnswered: Any? = null
        override fun onBannerAdLoaded(ad: MediationBannerAd) {
            requestWhenAnswered = StandInInventory.lastRequest(adUnitId)
            this.ad = ad
        }
        override fun onFailure(adError: AdError) {
            requestWhenAnswered = StandInInventory.lastRequest(adUnitId)
            error = adError
        }
        /**
         * A load counts as done after either callback; load() waits on this.
         */
        val done get() = ad != null || error != null
    }

    @Before
    fun setUp() = Loads.start("/config-cache.json")

    private fun load(placement: String, adUnitId: String): Outcome {
        val outcome = Outcome(adUnitId)
        DorvaDorAdLoader.builder().withAdsListener(outcome).build()
            .loadAd(AdRequestConfiguration.builder(TestHost.context, placement).build())
        TestHost.idleUntil { outcome.done }
        return outcome
    }

    @Test
    fun secondLoadIsServedFromTheCacheAndRefillsIt() {
        StandInInventory.put("/cache/banner", Creative(Creative.Format.BANNER))
        // After this first load, a refill request follows at once and its ad is kept in the cache.
        val first = load("cache_banner", "/cache/banner")
        // the refill after the first load: a second request at once, its ad kept in the cache
        TestHost.idleUntil { StandInInventory.lastRequest("/cache/banner") !== first.requestWhenAnswered && AdsCache.exists("cache_banner") }
        val refillRequest = StandInInventory.lastRequest("/cache/banner")

        val second = load("cache_banner", "/cache/banner")
        assertNotSame(first.ad, second.ad)
        // The second load is answered with the refill's request still the latest, so it made no
        // request of its own.
        assertSame("served without a new request", refillRequest, second.requestWhenAnswered)
        // Serving from the cache starts another refill right away.
        TestHost.idleUntil { StandInInventory.lastRequest("/cache/banner") !== refillRequest }
        // The refill after a cache hit is logged as an AD_CACHED_DISPATCHED event that mentions
        // Backfill, and the wait ends once the server has received it.
        TestHost.idleUntil {
            TestHost.server.receivedEvents().values.flatten().any { "AD_CACHED_DISPATCHED" in it && "Backfill" in it }
        }
    }

    @Test
    fun expiredEntryIsNotServed() {
        // ttl 0: each ad is expired as soon as it is cached
        StandInInventory.put("/cache/expired", Creative(Creative.Format.BANNER))
        val first = load("cache_expired", "/cache/expired")
        // Even the first load fails with code 3, though the unit has an ad to offer.
        assertEquals(3, first.error!!.code)
        // A refill still runs and its entry is in the cache, as exists() returns true.
        TestHost.idleUntil { StandInInventory.lastRequest("/cache/expired") !== first.requestWhenAnswered && AdsCache.exists("cache_expired") }
        val refillRequest = StandInInventory.lastRequest("/cache/expired")

        val second = load("cache_expired", "/cache/expired")
        assertEquals(3, second.error!!.code)
        // The second load made its own request rather than being answered from the cached entry.
        assertNotSame("a fresh load instead of the expired entry", refillRequest, second.requestWhenAnswered)
    }
}
