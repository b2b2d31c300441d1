/*
 * Keeps a decaying view count for each placement and ad unit pair. The first view stores a count
 * of 1.0 with its timestamp. Each later view divides the stored count by e raised to the
 * decay-time difference since the last view, adds 1, and stores the result with the new time.
 */
package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.PlacementViewEntity
import java.util.Calendar
import kotlin.math.exp

internal class PlacementViewCountUpdater(
    private val preloadAdInitImpl: PreloadAdInitExperimentImpl,
    private val adCache: AdCacheMap,
    private val experiment: Experiment,
) {
    suspend fun update() {
        // Without a view DAO nothing is recorded.
        val viewDao = preloadAdInitImpl.placementViewDao ?: return
        val currentTimeStamp = Calendar.getInstance().timeInMillis
        val placementId = adCache.placementId
        val adUnitId = adCache.adUnitId

        // Only the first matching row is used.
        val existingView = viewDao.getPlacementAndAdUnit(placementId, adUnitId).firstOrNull()
        if (existingView == null) {
            viewDao.insert(
                PlacementViewEntity(
                    adUnitId = adUnitId,
                    placementId = placementId,
                    viewCount = 1.0,
                    lastViewTime = currentTimeStamp
                )
            )
        } else {
            // Decay the stored count by the elapsed decay time, then add the current view
            val newTimeDiff = preloadAdInitImpl.getDecayRateTime(currentTimeStamp, experiment) -
                        preloadAdInitImpl.getDecayRateTime(existingView.lastViewTime, experiment)
            // Example: a stored count of 3.0 with a decay difference of 1 gives 3.0 / e + 1 ≈
            // 2.10, while a difference of 0 gives 4.0.
            val finalViewCount =
                ((existingView.viewCount / exp(newTimeDiff.toDouble())) + 1.0)
            viewDao.updateViewCount(placementId, adUnitId, finalViewCount, currentTimeStamp)

        }
    }
}
