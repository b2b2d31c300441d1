/*
 * Contract for fetching remote configuration in the background and reading stored results back,
 * with a second fetch and read pair for another configuration type and a refresh time.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import com.dorvador.sdk.mediation.RemoteConfigListener
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon

internal interface RemoteConfigRestManager {
    fun fetchConfig(context: Context, callback: RemoteConfigListener)
    fun getConfig(): RemoteConfig?
    fun fetchConfigAmzpp(context: Context)
    fun getConfigAmzpp(): RemoteConfigAmazon?
    fun getRefreshTime(): Int?
}
