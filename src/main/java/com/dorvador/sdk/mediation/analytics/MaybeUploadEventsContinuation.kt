package com.dorvador.sdk.mediation.analytics

class MaybeUploadEventsContinuation(private val engine: AnalyticsEngine) {

    suspend fun invokeSuspend(): Any? {
        // Passes null for both arguments and returns the result unchanged.
        return engine.maybeUploadEventsImmediately(null, null)
    }
}
