package com.dorvador.sdk.mediation.analytics

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorvador.sdk.mediation.AdConfiguration
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.TestHost
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.worker.EventLoggerWorker
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AnalyticsEngine as AnalyticsFactory makes it, each test with its own logging config. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsEngineTest {
    /**
     * Fetched on each use; the database outlives a single test, which is why setUp empties it.
     */
    private val dao get() = AnalyticsDatabase.getInstance(TestHost.context).eventsDao()
    private val helper by lazy { AnalyticsHelper(TestHost.context, AdIdentifierHelper(TestHost.context)) }

    @Before
    fun setUp() {
        TestHost.startWorkManager()
        TestHost.server.clearReceived()
        // Only the first 1000 stored rows are removed; any beyond that would carry over into the
        // next test.
        runBlocking { dao.removeIds(dao.getFirst(1000).map { it.id }.toSet()) }
    }

    /**
     * failUploads is state of the one shared server, so a test that ends while uploads fail must
     * not leave the next test failing too.
     */
    @After
    fun tearDown() = TestHost.server.failUploads(false)

    /**
     * Wraps the logging JSON as {"config": {"logging": ...}}, so the field names a test writes are
     * the ones the engine reads.
     */
    private fun engine(logging: String) = AnalyticsFactory.create(TestHost.context, object : AdConfigurationProvider {
        override fun getAdConfiguration() = Gson().fromJson("""{"config": {"logging": $logging}}""", AdConfiguration::class.java)
    })

    /**
     * Only the event type and ad type vary between events; the tests tell events apart by the id
     * that createEvent gives them.
     */
    private fun event(type: EventType, adType: String = "banner") =
        helper.createEvent("req", type, emptyMap(), adType, "placement", "unit", "GAM")

    /** Logs the events one by one, each time waiting until the engine has stored (and maybe uploaded) it. */
    private fun Analytics.log(vararg events: Event) = events.forEach {
        logEvent(it)
        // Joins every child job the engine has started so far, so storing and any upload are done
        // before the next event or assert. The cast and the !! fail if the engine has no Job in
        // its context.
        runBlocking { (this@log as AnalyticsEngine).coroutineContext[Job]!!.children.toList().joinAll() }
    }

    /**
     * Ids come in the order getFirst returns them; the asserts compare them with logging order.
     */
    private fun storedIds() = runBlocking { dao.getFirst(1000) }.map { it.log.id }

    /**
     * One inner list per POST to "/events", in arrival order. Each body is read as {"events":
     * [{"id": ...}]}, and no uploads gives an empty list.
     */
    private fun uploadedBatches() = TestHost.server.receivedEvents()["/events"].orEmpty().map { body ->
        JsonParser.parseString(body).asJsonObject["events"].asJsonArray.map { it.asJsonObject["id"].asString }
    }

    private fun runWorker(): WorkInfo {
        val request = OneTimeWorkRequest.from(EventLoggerWorker::class.java)
        val workManager = WorkManager.getInstance(TestHost.context)
        workManager.enqueue(request)
        // Stops on a finished state, or on ENQUEUED after at least one attempt, meaning the worker
        // asked for a retry. Without the second case a failing run would wait out the backoff
        // until the 15-second timeout.
        TestHost.idleUntil { workManager.getWorkInfoById(request.id).get()!!.run { state.isFinished || state == WorkInfo.State.ENQUEUED && runAttemptCount > 0 } }
        return workManager.getWorkInfoById(request.id).get()!!
    }

    @Test
    fun immediateUploadSendsEachEventAtOnceWithoutStoringIt() {
        // batchSize 3 is never reached, so each upload here can only come from uploadImmediately.
        val engine = engine("""{"isLogEnabled": true, "uploadImmediately": true, "batchSize": 3}""")
        val first = event(EventType.AD_REQUEST)
        val second = event(EventType.AD_CLICKED)
        engine.logEvent(first)
        TestHost.idleUntil { uploadedBatches() == listOf(listOf(first.id)) }
        engine.logEvent(second)
        TestHost.idleUntil { uploadedBatches() == listOf(listOf(first.id), listOf(second.id)) }
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun eventTypesAndAdTypesLeftOutOfTheLoggingConfigAreNotLogged() {
        // AD_CLICKED is dropped by event type. The banner AD_RESPONSE is dropped because
        // AD_RESPONSE allows only interstitial. AD_REQUEST has no ad-type list, so its banner
        // event is kept. batchSize 50 keeps both survivors stored.
        val engine = engine(
            """{"isLogEnabled": true, "enabledAdEventTypes": ["AD_REQUEST", "AD_RESPONSE"],
               "enabledAdTypes": {"AD_RESPONSE": ["interstitial"]}, "batchSize": 50}"""
        )
        val request = event(EventType.AD_REQUEST, "banner")
        val interstitialResponse = event(EventType.AD_RESPONSE, "interstitial")
        engine.log(event(EventType.AD_CLICKED), event(EventType.AD_RESPONSE, "banner"), request, interstitialResponse)
        // A second engine with logging off, writing to the same table; any event it stored would
        // show in the assert.
        engine("""{"isLogEnabled": false, "enabledAdEventTypes": null}""").log(event(EventType.AD_REQUEST))
        assertEquals(setOf(request.id, interstitialResponse.id), storedIds().toSet())
    }

    @Test
    fun aFailedBatchStaysStoredAndGoesWithTheNextUploadBatchByBatch() {
        // An empty enabledAdEventTypes still lets the impressions through, as the assert on stored
        // ids shows.
        val engine = engine("""{"isLogEnabled": true, "enabledAdEventTypes": [], "batchSize": 3}""")
        val events = List(4) { event(EventType.AD_IMPRESSION) }
        engine.log(events[0], events[1])
        assertEquals(emptyList<List<String>>(), uploadedBatches())
        TestHost.server.failUploads(true)
        // The third event reaches batchSize 3, the upload gets a 500, and all three events stay
        // stored.
        engine.log(events[2])
        assertEquals(events.take(3).map { it.id }, storedIds())
        TestHost.server.failUploads(false)
        TestHost.server.clearReceived()
        // With four events stored the engine sends two uploads, the first three and then the
        // fourth, after which the table is empty.
        engine.log(events[3])
        assertEquals(listOf(events.take(3).map { it.id }, listOf(events[3].id)), uploadedBatches())
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun workerRetriesAFailedUploadAndUploadsWhatIsStoredWhenRun() {
        val events = List(2) { event(EventType.AD_CLICKED) }
        // Two events under batchSize 50 stay stored, leaving them for the worker.
        engine("""{"isLogEnabled": true, "batchSize": 50}""").log(*events.toTypedArray())
        TestHost.server.failUploads(true)
        val failed = runWorker()
        // A failed upload makes the worker retry rather than fail: ENQUEUED after one attempt,
        // with both events still stored.
        assertEquals(WorkInfo.State.ENQUEUED to 1, failed.state to failed.runAttemptCount)
        assertEquals(events.map { it.id }, storedIds())
        TestHost.server.failUploads(false)
        TestHost.server.clearReceived()
        // The rerun uploads both stored events as one batch and succeeds.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        assertEquals(listOf(events.map { it.id }), uploadedBatches())
        assertEquals(emptyList<String>(), storedIds())
    }
}
