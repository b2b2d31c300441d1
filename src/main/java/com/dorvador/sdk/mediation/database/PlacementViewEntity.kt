/*
 * Room row in placement_view_table holding the view count and last view time for an ad unit and
 * placement.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "placement_view_table")
data class PlacementViewEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val adUnitId: String,
    val placementId: String,
    val viewCount: Double,
    val lastViewTime: Long
)
