package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestAdapterImpl
import com.dorvador.sdk.mediation.remote_config.RemoteConfigRestManagerImpl
import com.google.gson.Gson

internal object AdConfigurationProviderFactory {
    /**
     * The running SDK's provider; without one (e.g. a background worker in a new process), a
     * provider over the configuration last stored on the device.
     */
    fun create(context: Context): AdConfigurationProvider? = DorvaDor.getAdConfigurationProvider()
        ?: object : AdConfigurationProvider {
            override fun getAdConfiguration(): AdConfiguration? =
                RemoteConfigRestManagerImpl(context, RemoteConfigRestAdapterImpl).getConfig()?.config
                    ?.let { Gson().fromJson(it, AdConfiguration::class.java) }
        }
}
