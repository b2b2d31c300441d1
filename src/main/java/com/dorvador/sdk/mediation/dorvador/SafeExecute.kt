package com.dorvador.sdk.mediation.dorvador

/**
 * Runs a network call and gives its result, or null when it throws (no connection, timeout,
 * unreadable body).
 */
internal suspend fun <T> suspendSafeExecute(block: suspend () -> T): T? =
    try {
        block()
    } catch (e: Exception) {
        null
    }
