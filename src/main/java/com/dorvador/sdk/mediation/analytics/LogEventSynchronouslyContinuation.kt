package com.dorvador.sdk.mediation.analytics

internal class LogEventSynchronouslyContinuation(private val manager: AnalyticsRestManagerImpl) {

    suspend fun invokeSuspend(): EventUploadResult {
        // Uploads an empty batch and returns the result unchanged.
        return manager.logEventSynchronously(emptyList())
    }
}
