package com.dorvador.sdk.mediation

import android.content.Context

/**
 * Source of the remote configuration: fetch stores it and reports through the listener, and the
 * getters return the stored JSON as text.
 */
interface RemoteConfiguration {
    fun fetch(context: Context, callback: RemoteConfigListener)
    fun getString(): String
    fun getStringAmzpp(): String
}
