package com.dorvador.sdk.mediation.analytics.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvador.sdk.mediation.analytics.Event

/**
 * An event waiting for upload. An id of 0 lets Room assign the key; log is stored as JSON by
 * EventTypeConverter.
 */
@Entity(tableName = "persisted_event")
data class PersistedEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val log: Event,
    val timestamp: Long
)
