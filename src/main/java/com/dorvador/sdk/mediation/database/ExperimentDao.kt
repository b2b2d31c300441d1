/*
 * Room queries on stored experiment draws, keyed by placement and experiment id: store one, check
 * for one, read its value while it is unexpired, and delete it.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ExperimentDao {

    @Insert
    suspend fun insert(entity: ExperimentEntity)

    /**
     * Returns the number of matching rows; 0 means none is stored.
     */
    @Query("SELECT COUNT() FROM experiment WHERE placement = :placement and experiment_id = :experimentId")
    suspend fun isExperimentExists(placement: String, experimentId: String): Int

    /**
     * Null once the stored draw has expired at currenTime.
     */
    @Query("SELECT value FROM experiment WHERE placement = :placement and experiment_id = :experimentId and experiment_end_timestamp > :currenTime")
    suspend fun getExperimentValueOrNull(placement: String, experimentId: String, currenTime: Long): String?

    @Query("DELETE FROM experiment WHERE placement = :placement and experiment_id = :experimentId")
    suspend fun removeExperiment(placement: String, experimentId: String)
}
