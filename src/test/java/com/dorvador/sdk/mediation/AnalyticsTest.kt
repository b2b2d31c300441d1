/*
 * Checks the SDK's event logging end to end. Events are stored in AnalyticsDatabase and the unique
 * work event_logger_worker is enqueued. A batch of three is then uploaded to /events, and the
 * uploaded events are deleted from the store. One banner load supplies the events that fill the
 * batch after INIT_CONFIG.
 */
package com.dorvador.sdk.mediation

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's own start with a batching logging config (batchSize 3, uploadImmediately false). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * Reads up to 100 stored events straight from the DAO, blocking, and keeps only their log
     * payloads.
     */
    private fun stored() = runBlocking { AnalyticsDatabase.getInstance(TestHost.context).eventsDao().getFirst(100) }
        .map { it.log }

    @Test
    fun sdkEventsAreStoredThenUploadedInBatchesOfThree() {
        Loads.start("/config-analytics.json")
        // INIT_REQUEST and INIT_RESPONSE are left out of the config: only INIT_CONFIG is stored, nothing is sent.
        TestHost.idleUntil { stored().map { it.eventType } == listOf(EventType.INIT_CONFIG) }
        // With one event stored against a batch size of 3, nothing has been uploaded yet.
        assertTrue(TestHost.server.receivedEvents().isEmpty())
        val worker = WorkManager.getInstance(TestHost.context).getWorkInfosForUniqueWork("event_logger_worker").get()
        // The upload work is already scheduled and waiting, not running.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), worker.map { it.state })

        // The load's outcome is ignored; the load is made only for the events it logs.
        DorvaDorAdLoader.builder().withAdsListener(object : MediationAdListener() {
            override fun onFailure(adError: AdError) {}
        }).build().loadAd(AdRequestConfiguration.builder(TestHost.context, "logged_banner").build())
        TestHost.idleUntil { TestHost.server.receivedEvents()["/events"] != null }

        val batch = JsonParser.parseString(TestHost.server.receivedEvents()["/events"]!![0]).asJsonObject["events"].asJsonArray
            .map { it.asJsonObject }
        // Exactly the batch size: INIT_CONFIG and the first two events of the load, the second
        // carrying the load's placement.
        assertEquals(3, batch.size)
        assertEquals(
            setOf("id", "user_id", "pkg_name", "sdk_ver", "req_id", "event_type", "client_ts", "ext", "ad_type", "placement_id",
                "adunit_id", "sdk_name", "user_agent", "network_type", "ip", "session_id", "dev_info"),
            batch[0].keySet()
        )
        assertEquals("INIT_CONFIG", batch[0]["event_type"].asString)
        assertEquals("logged_banner", batch[1]["placement_id"].asString)
        assertTrue(batch.all { it["event_type"].asString in setOf("INIT_CONFIG", "AD_OPPORTUNITY", "AD_REQUEST", "AD_RESPONSE") })
        val sent = batch.map { it["id"].asString }.toSet()
        // Waiting on the sent ids confirms their deletion without depending on events logged
        // later.
        TestHost.idleUntil { stored().none { it.id in sent } }
    }
}
