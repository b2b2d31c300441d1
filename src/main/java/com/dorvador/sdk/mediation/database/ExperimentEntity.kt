/*
 * Room row in experiment_table holding one experiment's optional value for a placement, with its
 * end timestamp.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "experiment_table")
data class ExperimentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val placement: String,
    val experimentId: String,
    val value: String? = null,
    val experimentEndTimeStamp: Long
)
