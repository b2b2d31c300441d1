/*
 * Builds the RemoteConfiguration for a type; a new enum constant needs a branch here.
 */
package com.dorvador.sdk.mediation

internal object RemoteConfigurationFactory {
    fun createRemoteConfigurationProvider(type: RemoteConfigurationType): RemoteConfiguration = when (type) {
        RemoteConfigurationType.S3BUCKET -> S3RemoteConfiguration()
    }
}
