package com.dorvador.sdk.mediation.analytics

class LogEventSynchronouslyContinuation(private val manager: AnalyticsRestManagerImpl) {

    suspend fun invokeSuspend(): ResponseBody? {
        // Calls with a null argument and returns the possibly null response unchanged.
        return manager.logEventSynchronously(null)
    }
}
