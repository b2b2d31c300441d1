package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import com.google.gson.JsonObject

/**
 * Fetches an encrypted config file and returns it decrypted; null when it cannot be had.
 */
internal interface RemoteConfigRestAdapter {
    suspend fun fetchJson(context: Context, url: String): JsonObject?
    suspend fun fetchJsonAmzpp(context: Context, url: String): JsonObject?
}
