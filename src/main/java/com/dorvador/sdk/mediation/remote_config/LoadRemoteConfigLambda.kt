/*
 * Reads the cached remote config row through the remote config DAO, opening the database with the
 * manager's context, since the class holds no context of its own.
 */
package com.dorvador.sdk.mediation.remote_config

import com.dorvador.sdk.mediation.remote_config.db.RemoteConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase

internal class LoadRemoteConfigLambda(private val manager: RemoteConfigRestManagerImpl) {
    /**
     * Null when getConfig returns null.
     */
    suspend operator fun invoke(): RemoteConfig? =
        RemoteConfigDatabase.getInstance(manager.context).remoteConfigDao().getConfig()
}
