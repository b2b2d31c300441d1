/*
 * Sends the events through the REST adapter and returns the response body, or null.
 */
package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody

class LogEventsSuspendLambda(private val events: List<Event>) {

    suspend fun invokeSuspend(): ResponseBody? {
        return AnalyticsRestAdapterImpl.logEvent(events)?.body()
    }
}
