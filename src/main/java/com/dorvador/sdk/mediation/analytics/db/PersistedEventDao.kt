/*
 * Room queries on the queue of events waiting for upload: add one, count them, read the oldest
 * batch and delete a batch by id.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PersistedEventDao {
    @Insert
    suspend fun insert(event: PersistedEvent)

    @Query("SELECT COUNT(*) FROM persisted_event")
    suspend fun getCount(): Int

    /** The oldest stored events first, at most limit of them. */
    @Query("SELECT * FROM persisted_event ORDER BY id ASC LIMIT :limit")
    suspend fun getFirst(limit: Int): List<PersistedEvent>

    /**
     * Ids that are not in the table are ignored.
     */
    @Query("DELETE FROM persisted_event WHERE id IN (:ids)")
    suspend fun removeIds(ids: Set<Long>)
}
