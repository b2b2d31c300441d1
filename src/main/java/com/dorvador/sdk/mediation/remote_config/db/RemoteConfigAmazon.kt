package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonObject

/**
 * The Amazon (amzpp) config; insertOrUpdate keeps one row.
 */
@Entity(tableName = "remote_config_amzpp")
data class RemoteConfigAmazon(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val config: JsonObject?,
    val timestamp: Long
)
