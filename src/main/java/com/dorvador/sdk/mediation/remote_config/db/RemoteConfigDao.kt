/*
 * Room access to the stored config row, built like the Amazon DAO but also carrying refreshTime.
 * insertOrUpdate updates the existing id rather than adding rows.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.google.gson.JsonObject

@Dao
interface RemoteConfigDao {

    /**
     * If several rows exist, Room returns the first, and insertOrUpdate then rewrites only that
     * row.
     */
    @Query("SELECT * FROM RemoteConfig")
    suspend fun getConfig(): RemoteConfig?

    @Query("SELECT refreshTime FROM RemoteConfig")
    suspend fun getRefreshTime(): Int?

    @Insert
    suspend fun insert(remoteConfig: RemoteConfig)

    /**
     * Keeps the stored id and changes every other column to the new values.
     */
    @Query("UPDATE RemoteConfig SET config = :config, refreshTime = :refreshTime, timestamp = :timestamp WHERE id = :id")
    suspend fun update(id: Long, config: JsonObject?, refreshTime: Int?, timestamp: Long)

    @Transaction
    suspend fun insertOrUpdate(remoteConfig: RemoteConfig) {
        val config = getConfig()
        if (config == null)
            insert(remoteConfig)
        else
            update(config.id, remoteConfig.config, remoteConfig.refreshTime, remoteConfig.timestamp)
    }

    @Query("DELETE FROM RemoteConfig")
    suspend fun delete()
}
