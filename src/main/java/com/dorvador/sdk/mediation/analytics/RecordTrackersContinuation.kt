package com.dorvador.sdk.mediation.analytics

class RecordTrackersContinuation(private val adapter: AnalyticsRestAdapterImpl) {

    suspend fun invokeSuspend(): ResponseBody? {
        // Passes null trackers and returns the possibly null response body as is.
        return adapter.recordTrackers(null)
    }
}
