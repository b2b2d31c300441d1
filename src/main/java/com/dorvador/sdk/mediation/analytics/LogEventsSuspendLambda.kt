package com.dorvador.sdk.mediation.analytics

class LogEventsSuspendLambda(private val events: List<Event>) {

    suspend fun invokeSuspend(): ResponseBody? {
        // All events go in one logEvent call; the response may be null.
        return AnalyticsRestAdapterImpl.getRestApi()
            .logEvent("msdfvisan231uiemfwrog2132323trvsidckvfergwoda21321ics123121vfregwfas", events)
    }
}
