package com.dorvador.sdk.mediation.remote_config

import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase

internal class LoadAmazonConfigLambda(private val manager: RemoteConfigRestManagerImpl) {
    /**
     * Reads the cached Amazon config; null when getConfig returns null.
     */
    suspend operator fun invoke(): RemoteConfigAmazon? =
        RemoteConfigDatabase.getInstance(manager.context).remoteConfigAmazonDao().getConfig()
}
