/*
 * Room queries on view counts per placement and ad unit in adunit_vc: insert a row, raise or
 * overwrite a count, look rows up, rank ad units by count, and delete the rows of a placement or
 * of a single ad unit.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PlacementViewDao {

    /**
     * Returns the rowid of the new row.
     */
    @Insert
    suspend fun insert(placementViewEntity: PlacementViewEntity): Long

    /**
     * Ranks across all placements, so an ad unit id stored under several placements can appear
     * more than once.
     */
    @Query("SELECT adunit_id FROM adunit_vc ORDER BY view_count DESC LIMIT :count")
    suspend fun getTopPlacements(count: Int): List<String>

    /**
     * Does nothing when the pair has no row; it does not create one.
     */
    @Query("UPDATE adunit_vc SET view_count = view_count + 1 WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun incrementViewCount(placementId: String, adUnitId: String)

    @Query("UPDATE adunit_vc SET view_count = :viewCount , last_view_time = :lastViewTime WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun updateViewCount(placementId: String, adUnitId: String, viewCount: Double, lastViewTime: Long)

    /**
     * Keyed by placement id, most viewed first.
     */
    @Query("SELECT placement_id,adunit_id,MAX(view_count) FROM adunit_vc GROUP BY placement_id ORDER BY MAX(view_count) DESC LIMIT :count")
    suspend fun getTopAdUnitIdsGroupedByPlacement(count: Int): Map<String, List<String>>

    @Query("SELECT * FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun getPlacementAndAdUnit(placementId: String, adUnitId: String): List<PlacementViewEntity>

    /**
     * SQLite yields 1 or 0, which is read as true or false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId)")
    suspend fun doesPlacementAdUnitExist(placementId: String, adUnitId: String): Boolean

    @Query("DELETE FROM adunit_vc WHERE placement_id = :placementId")
    suspend fun deletePlacement(placementId: String)

    @Query("DELETE FROM adunit_vc WHERE placement_id = :placementId AND adunit_id = :adUnitId")
    suspend fun deletePlacementAndAdUnit(placementId: String, adUnitId: String)
}
