/*
 * Starts the SDK against the test config server and checks what initialization leaves behind:
 * partner statuses, the provided ad configuration, the rows in RemoteConfigDatabase and the
 * adapters the manager builds. Further tests cover reuse of a stored config until refreshTime
 * minutes have passed since its timestamp. They also check that the table stays one row across
 * reopening and that init and loads fail when no server listens. nextAppStart builds a fresh
 * manager, so a test can replay several app starts over the same stored database.
 */
package com.dorvador.sdk.mediation

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    private val config = javaClass.getResource("/config.json")!!.readText()
    private val db get() = RemoteConfigDatabase.getInstance(TestHost.context)

    @Before
    fun setUp() {
        TestHost.startWorkManager()
        // Empties the stored config so every test begins by fetching from the server.
        runBlocking { db.remoteConfigDao().delete() }
    }

    @Test
    fun initializesEveryEnabledPartnerFromTheServedConfig() {
        // The second argument is served as the Amazon config, whose slots are checked further
        // down.
        TestHost.publishConfig(config, """{"slots": ["amz-1"]}""")
        val statuses = initialize { DorvaDor.initializeSdk(TestHost.context, it) }
        // LIFTOFF is reported but not initialized; the other three partners start.
        assertEquals(
            mapOf("GAM" to true, "ADMOB" to true, "DORVADOR" to true, "LIFTOFF" to false),
            statuses.associate { it.adPartnerName to it.isInitialized }
        )
        val provided = DorvaDor.getAdConfigurationProvider()!!.getAdConfiguration()!!
        assertEquals("test-config", provided.id)
        assertEquals(listOf("gam_banner", "admob_interstitial", "dorvador_native", "empty"), provided.config.placements.map { it.id })
        val stored = runBlocking { db.remoteConfigDao().getConfig() }!!
        assertEquals("test-config" to 60, stored.config!!["id"].asString to stored.refreshTime)
        // The Amazon config is stored in the background, so the test waits for it.
        TestHost.idleUntil { runBlocking { db.remoteConfigAmazonDao().getConfig() }?.config?.has("slots") == true }

        val manager = DorvaDor::class.java.getDeclaredField("dorvaDorMediationManager").apply { isAccessible = true }.get(DorvaDor)
        // adapterMap is a lazy property whose backing field has the $delegate suffix. Reading
        // value builds the map if it was not built yet.
        val adapters = DorvaDorMediationManager::class.java.getDeclaredField("adapterMap\$delegate")
            .apply { isAccessible = true }.get(manager) as Lazy<*>
        // Only the three started partners get an adapter; any other key maps to null.
        assertEquals(setOf(SDK.GAM, SDK.ADMOB, SDK.DORVADOR), (adapters.value as Map<*, *>).filterValues { it != null }.keys)
    }

    @Test
    fun storedConfigIsUsedWithoutFetchUntilRefreshTimeHasPassed() {
        TestHost.publishConfig(config.replace("test-config", "first"))
        initialize(nextAppStart())
        TestHost.publishConfig(config.replace("test-config", "second"))

        // With refreshTime 60, a config stored 59 minutes ago is still used and the newer
        // published config is not fetched. At 61 minutes the newer config is fetched.
        ageStoredConfig(59)
        assertEquals("first", nextAppStart().also { initialize(it) }.adConfiguration!!.id)
        ageStoredConfig(61)
        assertEquals("second", nextAppStart().also { initialize(it) }.adConfiguration!!.id)
    }

    @Test
    fun storedConfigStaysOneRowAndIsKeptInAFileAtTheDeclaredVersion() = runBlocking {
        val file = TestHost.context.getDatabasePath("kept_config")
        fun open() = Room.databaseBuilder(TestHost.context, RemoteConfigDatabase::class.java, file.name)
            .fallbackToDestructiveMigration().build()
        val configs = open()
        (1..8).map { async(Dispatchers.IO) { configs.remoteConfigDao().insertOrUpdate(RemoteConfig(config = null, timestamp = it.toLong(), refreshTime = 60)) } }.awaitAll()
        configs.close()
        // Opened raw after Room has closed the file, so the row count and version come from disk.
        SQLiteDatabase.openDatabase(file.path, null, 0).use { raw ->
            assertEquals(1L, DatabaseUtils.queryNumEntries(raw, "remote_config"))
            raw.version = 2 // as RemoteConfigDatabase declares
        }
        // Reading 60 back through a new Room instance shows the file opened at its declared
        // version without being wiped.
        assertEquals(60, open().remoteConfigDao().getRefreshTime())
    }

    @Test
    fun withTheServerUnreachableInitAndLoadsFailWithConfigNotFound() {
        val host = System.getProperty("dorvador.host")
        // ServerSocket(0) binds a free port and use closes it again, so nothing listens there and
        // every request to that host fails.
        System.setProperty("dorvador.host", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            val manager = nextAppStart()
            var initError: AdError? = null
            manager.initializeSdk(TestHost.context, object : InitializationListener {
                override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) = throw AssertionError("no config")
                override fun onInitializationFailed(error: AdError) { initError = error }
            }, false)
            TestHost.idleUntil { initError != null }
            var loadError: AdError? = null
            manager.loadAd(AdRequestConfiguration.builder(TestHost.context, "gam_banner").build(), object : MediationAdListener() {
                override fun onFailure(adError: AdError) { loadError = adError }
            })
            TestHost.idleUntil { loadError != null }
            assertEquals(AdError(1, "Config not found"), initError)
            assertEquals(AdError(1, "Config not found"), loadError)
        } finally {
            // Restored so later tests reach the test server again.
            System.setProperty("dorvador.host", host)
        }
    }

    /** Plays the next app start: new configuration objects and manager, as DorvaDor builds them. */
    private fun nextAppStart(): DorvaDorMediationManager {
        val remote = S3RemoteConfiguration()
        return DorvaDorMediationManager(TestHost.context, remote, AdConfigurationProviderImpl(remote, TestHost.context))
    }

    private fun initialize(manager: DorvaDorMediationManager) = initialize { manager.initializeSdk(TestHost.context, it, false) }

    /**
     * Waits for the listener's answer and fails the test on an initialization error.
     */
    private fun initialize(start: (InitializationListener) -> Unit): List<AdapterStatus> {
        var statuses: List<AdapterStatus>? = null
        start(object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { statuses = adapterStatuses }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { statuses != null }
        return statuses!!
    }

    /**
     * Moves the timestamp of the stored row back by the given minutes, keeping its id, config and
     * refreshTime, so the next start sees it as that old.
     */
    private fun ageStoredConfig(minutes: Long) = runBlocking {
        val row = db.remoteConfigDao().getConfig()!!
        db.remoteConfigDao().update(row.id, row.config, row.refreshTime, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes))
    }
}
