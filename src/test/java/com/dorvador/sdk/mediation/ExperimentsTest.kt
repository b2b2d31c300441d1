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
    fun setUp() {
        StandInInventory.clear()
        if (DorvaDor.getAdConfigurationProvider() != null) return
        TestHost.startWorkManager()
        TestHost.publishConfig(javaClass.getResource("/config-experiments.json")!!.readText())
        var done = false
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { done = true }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { done }
    }

    @Test
    fun adRequestFlowExpLoadsSequentialForOneAndParallelForZero() {
        listOf("/flow/seq-a", "/flow/seq-b", "/flow/par-a", "/flow/par-b").forEach { StandInInventory.put(it, Creative(Creative.Format.BANNER)) }

        load("flow_seq")
        TestHost.idleUntil { AdsCache.exists("flow_seq") } // the cache refill after the load, sequential too
        assertEquals("2", StandInInventory.lastRequest("/flow/seq-a")!!.customTargeting.getString("ACT"))
        assertNull(StandInInventory.lastRequest("/flow/seq-b"))

        load("flow_par")
        assertEquals("1", StandInInventory.lastRequest("/flow/par-a")!!.customTargeting.getString("ACT"))
        assertEquals("1", StandInInventory.lastRequest("/flow/par-b")!!.customTargeting.getString("ACT"))
    }

    @Test
    fun viewedAdUnitsArePreloadedAtTheNextStartAndServedFromTheCache() {
        StandInInventory.put("/pre/banner", Creative(Creative.Format.BANNER))
        load("pre")
        TestHost.idleUntil { AdsCache.exists("pre") }
        val shown = load("pre") as MediationBannerAd // served from the cache: its impression is counted
        (shown.view as AdManagerAdView).recordManualImpression()
        val views = AdsSterDatabase.getInstance(TestHost.context).placementViewDao()
        TestHost.idleUntil { runBlocking { views.getPlacementAndAdUnit("pre", "/pre/banner") }.singleOrNull()?.viewCount == 1.0 }

        // The app ends, and its in-memory cache with it; the next start preloads the viewed ad unit.
        TestHost.idleUntil { AdsCache.exists("pre") }
        while (AdsCache.getOrNull("pre", null) != null) continue
        val remote = S3RemoteConfiguration()
        val next = DorvaDorMediationManager(TestHost.context, remote, AdConfigurationProviderImpl(remote, TestHost.context))
        next.initializeSdk(TestHost.context, null, false)
        TestHost.idleUntil { AdsCache.exists("pre") }

        StandInInventory.remove("/pre/banner")
        var served: Ad? = null
        next.loadAd(AdRequestConfiguration.builder(TestHost.context, "pre").build(), object : MediationAdListener() {
            override fun onBannerAdLoaded(ad: MediationBannerAd) { served = ad }
            override fun onFailure(adError: AdError) = throw AssertionError(adError.toString())
        })
        TestHost.idleUntil { served != null }
    }

    private fun load(placement: String): Ad {
        var loaded: Ad? = null
        DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onBannerAdLoaded(ad: MediationBannerAd) { loaded = ad }
            override fun onFailure(adError: AdError) = throw AssertionError(adError.toString())
        }).withAdsEventsListener(object : AdEventsListener {
            override fun onAdClicked() {}
            override fun onAdImpression() {}
        }).build().loadAd(AdRequestConfiguration.builder(TestHost.context, placement).build())
        TestHost.idleUntil { loaded != null }
        return loaded!!
    }
}
