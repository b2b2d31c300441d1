/*
 * Reads and writes long values by key for the SDK.
 */
package com.dorvador.sdk.mediation

internal interface PreferenceStore {
    fun getLong(key: String): Long
    fun putLong(key: String, value: Long)
}
