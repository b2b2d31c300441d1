/*
 * Fetches the main remote config JSON and caches it with its fetch time and the interval from its
 * refreshTimeInMinutes field. It then starts the Amazon config fetch through the manager and
 * notifies the listener.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import com.dorvador.sdk.mediation.RemoteConfigListener
import com.dorvador.sdk.mediation.createConfigUrl
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase

internal class FetchRemoteConfigLambda(
    private val context: Context,
    private val manager: RemoteConfigRestManagerImpl,
    private val listener: RemoteConfigListener) {
    suspend operator fun invoke() {
        val configUrl = createConfigUrl(context)
        // With an empty URL the listener is never called.
        if (configUrl.isNotEmpty()) {
            val fetchedJson = manager.restAdapter.fetchJson(context,configUrl)
            if (fetchedJson == null) {
                // A null fetch still reports success = true, but writes nothing and skips the
                // Amazon fetch.
                listener.onConfigFetched(success = true)
            } else {
                // Cache the fetched config, then continue with the Amazon config
                RemoteConfigDatabase.getInstance(context).remoteConfigDao().insertOrUpdate(
                    RemoteConfig(config = fetchedJson, timestamp = System.currentTimeMillis(), refreshTime = fetchedJson["refreshTimeInMinutes"].asInt)
                )
                // Runs before onConfigFetched, so the listener is notified only after this call
                // returns.
                manager.fetchConfigAmzpp(context)
                listener.onConfigFetched(success = true)
            }
        }

    }
}
