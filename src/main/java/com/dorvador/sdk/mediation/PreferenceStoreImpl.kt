/*
 * Keeps the SDK's long values in a SharedPreferences file of its own.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.content.SharedPreferences

private const val PREFERENCES_NAME = "dorvador_sdk_preferences"

/**
 * Backed by the app's private SharedPreferences; a missing key reads as 0.
 */
internal class PreferenceStoreImpl(context: Context) : PreferenceStore {

    /**
     * The application context is held, not the one passed in, so an Activity is not kept alive.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getLong(key: String): Long = preferences.getLong(key, 0L)

    override fun putLong(key: String, value: Long) {
        // apply writes to disk in the background; the value reads back at once from memory.
        preferences.edit().putLong(key, value).apply()
    }
}
