/*
 * Checks the experiment rules against the SDK's Room database: the stored strategy draw of
 * AdRequestFlowExperiment, the view-count decay and top-ad-unit cool-down of
 * PreloadAdInitExperimentImpl, and whether stored rows survive reopening the database file. Rows a
 * test inserts through AdsSterDatabase.getInstance are the ones the experiment objects read. Each
 * test uses its own placement names to keep its rows apart.
 */
package com.dorvador.sdk.mediation

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.ExperimentEntity
import com.dorvador.sdk.mediation.database.PlacementViewEntity
import com.dorvador.sdk.mediation.experiments.AdRequestFlowExperiment
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit
import kotlin.math.exp

@RunWith(RobolectricTestRunner::class)
class ExperimentRulesTest {
    private val db get() = AdsSterDatabase.getInstance(TestHost.context)
    /**
     * Read afresh at each use, so each timestamp built from it follows the clock.
     */
    private val now get() = System.currentTimeMillis()

    @Test
    fun flowStrategyIsKeptUntilItExpiresThenDrawnAgain() = runBlocking {
        val flow = AdRequestFlowExperiment(TestHost.context)
        // In these assertions a value of "1.0" draws S and "0.0" draws P. The second call still
        // gets S because the draw stored for rule_kept has not ended, whatever the new value says.
        val sequential = Experiment("adRequestFlowExp", true, 60, "1.0")
        val parallel = sequential.copy(value = "0.0")
        assertEquals("S", flow.getExperiment("rule_kept", sequential))
        assertEquals("S", flow.getExperiment("rule_kept", parallel))

        // A row that ended a millisecond ago is ignored. The next call draws anew from the
        // parallel value and stores P with a new end time, which can still be read back 59 minutes
        // on.
        db.experimentDao().insert(ExperimentEntity(placement = "rule_expired", experimentId = "adRequestFlowExp", value = "S", experimentEndTimeStamp = now - 1))
        assertEquals("P", flow.getExperiment("rule_expired", parallel))
        assertEquals("P", db.experimentDao().getExperimentValueOrNull("rule_expired", "adRequestFlowExp", now + TimeUnit.MINUTES.toMillis(59)))
    }

    @Test
    fun viewCountsDecayByWholeDecayPeriods() = runBlocking {
        val preload = PreloadAdInitExperimentImpl(TestHost.context)
        // a month-long decay period: its length in milliseconds does not fit an Int
        val experiment = Experiment("preloadAdOnInitExperiment", true, decayRateInDays = 30)
        val unit = AdCacheMap(adUnitId = "/decay/unit", placementId = "decay", tag = "GAM")
        val views = db.placementViewDao()

        preload.incrementViewCount(unit, experiment)
        assertEquals(1.0, views.getPlacementAndAdUnit("decay", "/decay/unit").single().viewCount, 0.0)

        // Backdates the last view by 60 days, which is two whole 30-day periods. The next
        // increment therefore gives 3 × e^-2 + 1 ≈ 0.406 + 1 = 1.406.
        views.updateViewCount("decay", "/decay/unit", 3.0, now - TimeUnit.DAYS.toMillis(60))
        preload.incrementViewCount(unit, experiment)
        assertEquals(3.0 / exp(2.0) + 1.0, views.getPlacementAndAdUnit("decay", "/decay/unit").single().viewCount, 1e-9)
    }

    @Test
    fun storedDrawsAreKeptInAFileAtTheDeclaredVersion() = runBlocking {
        val file = TestHost.context.getDatabasePath("kept_adsster")
        fun open() = Room.databaseBuilder(TestHost.context, AdsSterDatabase::class.java, file.name)
            .fallbackToDestructiveMigration().build()
        // Writes a draw ending a minute from now, then closes the database so the file holds it
        // before its version is rewritten.
        open().apply { experimentDao().insert(ExperimentEntity(placement = "kept", experimentId = "adRequestFlowExp", value = "S", experimentEndTimeStamp = now + 60_000)) }.close()
        // Stamping the version Room declares means the reopen needs no migration, so the row is
        // read back rather than dropped by the destructive fallback.
        SQLiteDatabase.openDatabase(file.path, null, 0).use { it.version = 3 } // as AdsSterDatabase declares
        assertEquals("S", open().experimentDao().getExperimentValueOrNull("kept", "adRequestFlowExp", now))
    }

    @Test
    fun mostViewedAdUnitsAreGivenOutsideTheCoolDownOnly() = runBlocking {
        val preload = PreloadAdInitExperimentImpl(TestHost.context)
        // a less viewed ad unit of a placement, stored before its top one
        db.placementViewDao().insert(PlacementViewEntity(adUnitId = "/top_a_less", placementId = "top_a", viewCount = 10.0, lastViewTime = now))
        listOf("top_a" to 90.0, "top_b" to 80.0, "top_c" to 70.0).forEach { (placement, count) ->
            db.placementViewDao().insert(PlacementViewEntity(adUnitId = "/$placement", placementId = placement, viewCount = count, lastViewTime = now))
        }
        // limit 2 keeps the two most viewed placements, top_a at 90 and top_b at 80, and leaves
        // top_c at 70 out.
        val experiment = Experiment("preloadAdOnInitExperiment", true, value = """{"limit":2,"adapters":"gam","coolDownPeriodInMinutes":60}""")
        val top = mapOf("top_a" to listOf("/top_a"), "top_b" to listOf("/top_b"))

        assertEquals(top, preload.getTopAdUnitIdsGroupedByPlacement(experiment))
        // The first call started the 60-minute cool-down, so an immediate second call gives null.
        assertNull(preload.getTopAdUnitIdsGroupedByPlacement(experiment))
        // Storing a time just past under this key lets the next call give the list again.
        PreferenceStoreImpl(TestHost.context).putLong("perloadAdExperimentCoolDownPeriod", now - 1)
        assertEquals(top, preload.getTopAdUnitIdsGroupedByPlacement(experiment))
    }
}
