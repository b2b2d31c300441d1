/*
 * Room entity storing a fetched config JSON, its save timestamp and an optional refresh time.
 */
package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

@Entity
data class RemoteConfig(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val config: JsonObject?,
    val timestamp: Long,
    val refreshTime: Int?
)
