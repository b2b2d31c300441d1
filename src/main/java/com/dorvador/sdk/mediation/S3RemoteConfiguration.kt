/*
 * Remote configuration source backed by a RemoteConfigRestManagerImpl that fetch creates and
 * keeps. fetch either reports success at once from the manager's stored config or has the manager
 * fetch and answer the callback. The getters read the kept manager, so fetch must run first.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestAdapterImpl
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManager
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManagerImpl

internal class S3RemoteConfiguration : RemoteConfiguration {

    private var remoteConfig: RemoteConfigRestManager? = null
    override fun fetch(context: Context, callback: RemoteConfigListener) {
        val restManager =  RemoteConfigRestManagerImpl(
            context,
            restAdapter = RemoteConfigRestAdapterImpl
        ).also {
            remoteConfig = it
        }

        val config = restManager.getConfig()

        // A network fetch happens when nothing is stored, the stored text is empty, or
        // checkRefreshTime returns true for the manager's refresh time and the stored timestamp.
        if (config == null || "${config.config}".isEmpty() || checkRefreshTime(remoteConfig?.getRefreshTime(),config.timestamp)){
            remoteConfig?.fetchConfig(
                context = context,
                callback = callback,
            )
        }
        else {
            callback.onConfigFetched(success = true)
        }
    }

    override fun getString(): String  {
        return "${remoteConfig?.getConfig()?.config}"
    }

    override fun getStringAmzpp(): String {
        return "${remoteConfig?.getConfigAmzpp()?.config}"
    }
}
