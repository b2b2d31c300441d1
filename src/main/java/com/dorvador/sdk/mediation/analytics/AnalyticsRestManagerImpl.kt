/*
 * Sends analytics events and tracker URLs through the REST adapter on a scope that runs on
 * Dispatchers.IO. The fire-and-forget calls launch coroutines that take one shared mutex, so
 * adapter calls from them never overlap. logEventSynchronously skips the mutex and turns the
 * adapter's response into an upload result.
 */
package com.dorvador.sdk.mediation.analytics

import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AnalyticsRestManagerImpl(
    internal val restAdapter: AnalyticsRestAdapter
) : AnalyticsRestManager, CoroutineScope {

    private val job = Job()
    internal val mutex = Mutex()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    override fun logEvent(vararg event: Event) {
        launch {
            mutex.withLock {
                restAdapter.logEvent(event.asList())
            }
        }
    }

    /**
     * A null response becomes Failure(503, "Failed to receive response"); otherwise isSuccessful
     * chooses Success or a Failure carrying the response's own code and message.
     */
    override suspend fun logEventSynchronously(events: List<Event>): EventUploadResult = restAdapter.logEvent(events)?.run {
            if (this.isSuccessful) EventUploadResult.Success else EventUploadResult.Failure(this.code(), this.message())
        } ?: EventUploadResult.Failure(HttpURLConnection.HTTP_UNAVAILABLE, "Failed to receive response")

    override fun recordTrackers(url: String) {
        launch {
            mutex.withLock {
                restAdapter.recordTrackers(url)
            }
        }
    }
}
