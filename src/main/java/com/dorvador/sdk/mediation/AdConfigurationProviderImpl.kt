/*
 * Builds the ad configuration by parsing the remote configuration's string as JSON with Gson,
 * using a new Gson instance on each call.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import com.google.gson.Gson

internal class AdConfigurationProviderImpl(
  private val remoteConfiguration: RemoteConfiguration,
  private val context: Context
  ): AdConfigurationProvider {

  override fun getAdConfiguration(): AdConfiguration? {
      return Gson().fromJson(remoteConfiguration.getString(), AdConfiguration::class.java)
    }
}
