package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody

internal class RecordTrackersContinuation(private val adapter: AnalyticsRestAdapterImpl, private val url: String) {

    suspend fun invokeSuspend(): ResponseBody? {
        // Returns the possibly null response body as is.
        return adapter.recordTrackers(url)
    }
}
