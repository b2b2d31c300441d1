/*
 * Room access to the stored Amazon config: insertOrUpdate reads the current row, then either
 * inserts the new one or rewrites config and timestamp under the existing id, so saves through it
 * keep a single row.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.google.gson.JsonObject

@Dao
interface RemoteConfigAmazonDao {

    @Query("SELECT * FROM RemoteConfigAmazon")
    suspend fun getConfig(): RemoteConfigAmazon?

    @Insert
    suspend fun insert(remoteConfig: RemoteConfigAmazon)

    @Query("UPDATE RemoteConfigAmazon SET config = :config, timestamp = :timestamp WHERE id = :id")
    suspend fun update(id: Long, config: JsonObject?, timestamp: Long)

    /**
     * Runs the read and the write in one transaction, so concurrent saves cannot both find no row
     * and insert twice.
     */
    @Transaction
    suspend fun insertOrUpdate(remoteConfig: RemoteConfigAmazon) {
        val config = getConfig()
        if (config == null)
            insert(remoteConfig)
        else
            update(config.id, remoteConfig.config, remoteConfig.timestamp)
    }

    @Query("DELETE FROM RemoteConfigAmazon")
    suspend fun delete()
}
