package com.dorvador.sdk.mediation.analytics

/**
 * Takes the SDK's analytics events for delivery to the log server.
 */
internal interface Analytics {
    fun logEvent(event: Event)
}
