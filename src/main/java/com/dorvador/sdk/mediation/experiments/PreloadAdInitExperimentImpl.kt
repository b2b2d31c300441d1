/*
 * Runs a preload-on-init experiment over stored placement view counts. When the experiment is
 * enabled, its JSON value gives a limit and a cool-down length, and a cool-down stamp kept in
 * preferences is checked. If that window is not running, the placement-view DAO returns the top
 * placements or the top ad unit ids per placement, capped by the limit. View counts go through a
 * PlacementViewCountUpdater handed this instance.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.PreferenceStore
import com.dorvador.sdk.mediation.PreferenceStoreImpl
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PreloadAdInitExperimentImpl(private val context: Context) : PreloadAdInitExperiment {

    /**
     * Null when no database instance exists; queries then return null and deletions do nothing.
     */
    internal val placementViewDao by lazy {
        AdsSterDatabase.getInstance(context)?.placementViewDao()
    }

    private val preferenceStore: PreferenceStore by lazy {
        PreferenceStoreImpl(context)
    }

    private val gson by lazy {
        Gson()
    }

    override suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, List<String>>? {

        if (!experiment.isEnabled) {
            return null
        }

        // Parsing, the preference read and the DAO query all run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val preloadAdInitExperimentValue = gson.fromJson(
                experiment.value,
                PreloadAdInitExperimentValue::class.java
            )

            // While the cool-down window runs, the experiment acts as disabled and null is
            // returned.
            if (isExperimentUnderCoolDownPeriod(preloadAdInitExperimentValue.coolDownPeriodInMinutes)) {
                return@withContext null
            }

            val placementViewDao = placementViewDao ?: return@withContext null
            placementViewDao.getTopAdUnitIdsGroupedByPlacement(
                preloadAdInitExperimentValue.limit
            )
        }
    }


    override suspend fun getTopViewedPlacements(experiment: Experiment): List<String>? {
        if (!experiment.isEnabled) {
            return null
        }

        return withContext(Dispatchers.IO) {
            val preloadAdInitExperimentValue = gson.fromJson(
                experiment.value,
                PreloadAdInitExperimentValue::class.java
            )

            // Both getters share one stored stamp, so whichever runs first starts the window for
            // both.
            if (isExperimentUnderCoolDownPeriod(preloadAdInitExperimentValue.coolDownPeriodInMinutes)) {
                return@withContext null
            }

            val placementViewDao = placementViewDao ?: return@withContext null
            placementViewDao.getTopPlacements(
                preloadAdInitExperimentValue.limit
            )
        }
    }

    override suspend fun incrementViewCount(map: AdCacheMap, experiment: Experiment) {

        if (!experiment.isEnabled) {
            return
        }

        withContext(Dispatchers.IO) {
            // A new updater is built on each call from this instance, the cache map and the
            // experiment.
            PlacementViewCountUpdater(this@PreloadAdInitExperimentImpl, map, experiment).update()
        }
    }

    override suspend fun removePlacement(placementId: String) {
        placementViewDao?.deletePlacement(placementId)
    }

    override suspend fun removePlacementAndAdUnit(placementId: String, adUnitId: String) {
        placementViewDao?.deletePlacementAndAdUnit(placementId, adUnitId)
    }

    // The first call starts the cool-down window; later calls report whether it is still running.
    private fun isExperimentUnderCoolDownPeriod(coolDownPeriodInMinutes: Long): Boolean {
        // A stored 0 is read as never started. With 30 minutes, a first call at time T stores T
        // plus 1,800,000 ms and returns false, and calls up to that stamp return true.
        val coolDownPeriod = preferenceStore.getLong("perloadAdExperimentCoolDownPeriod")
        if (coolDownPeriod == 0L) {
            preferenceStore.putLong(
                "perloadAdExperimentCoolDownPeriod",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(coolDownPeriodInMinutes)
            )
        } else if (System.currentTimeMillis() <= coolDownPeriod) {
            return true
        }
        return false
    }

    internal fun getDecayRateTime(time: Long, experiment: Experiment): Long {
        // Integer division by the decay period in milliseconds, one day by default: 172,800,000 ms
        // gives 2 with a one-day rate and 1 with a two-day rate.
        return time / ((experiment.decayRateInDays ?: 1) * 1_000L * 60 * 60 * 24)

    }

    companion object {
        const val PRELOAD_AD_INIT_EXPERIMENT_ID = "preloadAdOnInitExperiment"
    }

    /**
     * Gson fills these fields from the experiment value; adapters is not read in this class.
     */
    data class PreloadAdInitExperimentValue(
        val limit: Int,
        val adapters: String,
        val coolDownPeriodInMinutes: Long,
    )
}
