package com.dorvador.sdk.mediation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    @Test
    fun initializesEveryEnabledPartnerFromTheServedConfig() {
        TestHost.startWorkManager()
        TestHost.publishConfig(javaClass.getResource("/config.json")!!.readText())
        var statuses: List<AdapterStatus>? = null
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { statuses = adapterStatuses }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { statuses != null }
        assertEquals(setOf("GAM", "ADMOB", "DORVADOR"), statuses!!.filter { it.isInitialized }.map { it.adPartnerName }.toSet())
        assertEquals("test-config", DorvaDor.getAdConfigurationProvider()!!.getAdConfiguration()!!.id)
    }
}
