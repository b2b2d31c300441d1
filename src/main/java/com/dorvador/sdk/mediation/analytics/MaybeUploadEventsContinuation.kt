package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.Logging

internal class MaybeUploadEventsContinuation(private val engine: AnalyticsEngine, private val logging: Logging, private val event: Event) {

    suspend fun invokeSuspend(): Any? {
        // Passes both arguments on and returns the result unchanged.
        return engine.maybeUploadEventsImmediately(logging, event)
    }
}
