/*
 * Receives a fetch's outcome as a single success flag.
 */
package com.dorvador.sdk.mediation

interface RemoteConfigListener {
    fun onConfigFetched(success: Boolean)
}
