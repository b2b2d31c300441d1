package com.dorvador.sdk.mediation.analytics

internal interface AnalyticsRestManager {
    /** Uploads the events in the background. */
    fun logEvent(vararg event: Event)

    suspend fun logEventSynchronously(events: List<Event>): EventUploadResult

    /** Calls a tracker URL (click or impression) in the background. */
    fun recordTrackers(url: String)
}
