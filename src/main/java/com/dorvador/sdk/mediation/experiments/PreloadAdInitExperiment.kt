/*
 * Declares the suspend operations of the preload experiment: top ad unit ids grouped by placement
 * and top viewed placements (either may be null), view counting from an AdCacheMap, and removal of
 * a placement or of one placement and ad unit pair.
 */
package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.Experiment

internal interface PreloadAdInitExperiment {
    suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, List<String>>?
    suspend fun getTopViewedPlacements(experiment: Experiment): List<String>?
    suspend fun incrementViewCount(map: AdCacheMap, experiment: Experiment)
    suspend fun removePlacement(placementId: String)
    suspend fun removePlacementAndAdUnit(placementId: String, adUnitId: String)
}
