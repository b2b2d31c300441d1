package com.dorvador.sdk.mediation.remote_config.db

import androidx.room.TypeConverter
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Stores a config JsonObject as its JSON text; SQL NULL stays null both ways.
 */
class JsonTypeConverter {
    @TypeConverter
    fun fromJson(json: JsonObject?): String? = json?.toString()

    @TypeConverter
    fun toJson(value: String?): JsonObject? = value?.let { JsonParser.parseString(it).asJsonObject }
}
