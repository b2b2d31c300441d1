/*
 * Downloads the Amazon config JSON from a URL built from the context and, when a body comes back,
 * stores it with the current time in milliseconds through the Amazon config DAO.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import com.dorvador.sdk.mediation.createConfigUrlAmazon
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase

internal class FetchAmazonConfigLambda(
    private val context: Context,
    private val manager: RemoteConfigRestManagerImpl) {
    suspend operator fun invoke() {
        val configUrl = createConfigUrlAmazon(context)
        // An empty URL ends the call with no request and no database write.
        if (configUrl.isNotEmpty()) {
            val configJson = manager.restAdapter.fetchJsonAmzpp(context,configUrl)
            // A null result skips the write, so any stored row stays as it was.
            if (configJson != null) {
                RemoteConfigDatabase.getInstance(context).remoteConfigAmazonDao().insertOrUpdate(
                    RemoteConfigAmazon(config = configJson, timestamp = System.currentTimeMillis())
                )
            }
        }

    }
}
