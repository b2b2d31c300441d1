package com.dorvador.sdk.mediation

import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsProbeTest {
    @Test
    fun probe() {
        TestHost.startWorkManager()
        TestHost.publishConfig(javaClass.getResource("/config-analytics.json")!!.readText())
        StandInInventory.put("/gam/logged", Creative(Creative.Format.BANNER).apply { valueMicros = 1000 })
        var done = false
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { done = true }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { done }
        var loaded: MediationBannerAd? = null
        DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onBannerAdLoaded(ad: MediationBannerAd) { loaded = ad }
            override fun onFailure(adError: AdError) { println("PROBE fail $adError"); loaded = null; done = false }
        }).build().loadAd(AdRequestConfiguration.builder(TestHost.context, "logged_banner").build())
        TestHost.idleUntil { loaded != null || !done }
        Thread.sleep(3000)
        TestHost.idleUntil { true }
        TestHost.server.receivedEvents().forEach { (p, b) -> b.forEach { println("PROBE $p $it") } }
    }
}
