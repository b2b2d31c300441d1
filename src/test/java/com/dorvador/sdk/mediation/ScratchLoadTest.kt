package com.dorvador.sdk.mediation

import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchLoadTest {
    @Test
    fun scratch() {
        StandInInventory.clear()
        TestHost.startWorkManager()
        TestHost.publishConfig(javaClass.getResource("/config-load.json")!!.readText())
        var st: List<AdapterStatus>? = null
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { st = adapterStatuses }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { st != null }
        System.err.println("STATUS $st")
        System.err.println("CONFIG " + DorvaDor.getAdConfigurationProvider()!!.getAdConfiguration()!!.config.placements[0])
        Loads.put("/gam/banner", Creative.Format.BANNER)
        val l = Loads.load("gam_banner")
        System.err.println("RESULT ${l.callback} ${l.error} ${StandInInventory.lastRequest("/gam/banner")}")
    }
}
