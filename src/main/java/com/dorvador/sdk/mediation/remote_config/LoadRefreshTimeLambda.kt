/*
 * Reads the stored refresh interval through the remote config DAO, opening the database with the
 * manager's context.
 */
package com.dorvador.sdk.mediation.remote_config

import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase

internal class LoadRefreshTimeLambda(private val manager: RemoteConfigRestManagerImpl) {
    /**
     * Null when getRefreshTime returns null.
     */
    suspend operator fun invoke(): Int? =
        RemoteConfigDatabase.getInstance(manager.context).remoteConfigDao().getRefreshTime()
}
