/*
 * Runs whole loads through the Loads and TestHost helpers with config-experiments.json to show
 * what the experiments change end to end. The request flow experiment decides whether the ad units
 * of a placement are asked in turn or all at once. The preload experiment brings a viewed ad unit
 * back into the cache at the next SDK start.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExperimentsTest {

    @Before
    fun setUp() = Loads.start("/config-experiments.json")

    @Test
    fun adRequestFlowExpLoadsSequentialForOneAndParallelForZero() {
        // Gives all four ad units a banner, so any unit the flow skips shows up as a null
        // lastRequest.
        listOf("/flow/seq-a", "/flow/seq-b", "/flow/par-a", "/flow/par-b").forEach { StandInInventory.put(it, Creative(Creative.Format.BANNER)) }

        Loads.load("flow_seq")
        TestHost.idleUntil { AdsCache.exists("flow_seq") } // the cache refill after the load, sequential too
        // ACT carries the flow: 2 for sequential, 1 for parallel. The first unit filled, so the
        // second was never asked.
        assertEquals("2", StandInInventory.lastRequest("/flow/seq-a")!!.customTargeting.getString("ACT"))
        assertNull(StandInInventory.lastRequest("/flow/seq-b"))

        Loads.load("flow_par")
        assertEquals("1", StandInInventory.lastRequest("/flow/par-a")!!.customTargeting.getString("ACT"))
        assertEquals("1", StandInInventory.lastRequest("/flow/par-b")!!.customTargeting.getString("ACT"))
    }

    @Test
    fun viewedAdUnitsArePreloadedAtTheNextStartAndServedFromTheCache() {
        StandInInventory.put("/pre/banner", Creative(Creative.Format.BANNER))
        Loads.load("pre")
        TestHost.idleUntil { AdsCache.exists("pre") }
        // This second load is served from the cache the first one refilled.
        val shown = Loads.load("pre").ad as MediationBannerAd // served from the cache: its impression is counted
        (shown.view as AdManagerAdView).recordManualImpression()
        val views = AdsSterDatabase.getInstance(TestHost.context).placementViewDao()
        // The view count is written in the background, so the test waits for the row to reach 1.0.
        TestHost.idleUntil { runBlocking { views.getPlacementAndAdUnit("pre", "/pre/banner") }.singleOrNull()?.viewCount == 1.0 }

        // The app ends, and its in-memory cache with it; the next start preloads the viewed ad unit.
        TestHost.idleUntil { AdsCache.exists("pre") }
        // Empties the in-memory cache by taking ads until none is left.
        while (AdsCache.getOrNull("pre", null) != null) continue
        val remote = S3RemoteConfiguration()
        val next = DorvaDorMediationManager(TestHost.context, remote, AdConfigurationProviderImpl(remote, TestHost.context))
        next.initializeSdk(TestHost.context, null, false)
        // The new manager has made no load of its own, so only the preload can put an ad here.
        TestHost.idleUntil { AdsCache.exists("pre") }

        // With the unit gone from the inventory, a fresh request cannot fill, so a served ad must
        // come from the preloaded cache.
        StandInInventory.remove("/pre/banner")
        var served: Ad? = null
        next.loadAd(AdRequestConfiguration.builder(TestHost.context, "pre").build(), object : MediationAdListener() {
            override fun onBannerAdLoaded(ad: MediationBannerAd) { served = ad }
            override fun onFailure(adError: AdError) = throw AssertionError(adError.toString())
        })
        TestHost.idleUntil { served != null }
    }
}
