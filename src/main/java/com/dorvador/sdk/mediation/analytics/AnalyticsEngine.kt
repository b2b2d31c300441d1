/*
 * Filters each logged event against the logging rules in the ad configuration. It then either
 * hands the event straight to the rest manager or stores it and uploads stored events in batches
 * on IO coroutines. On the stored path, logEvent schedules EventLoggerWorker at most once per
 * engine, then launches maybeUploadEventsImmediately. That call inserts the event and, once the
 * stored count reaches the batch size, keeps uploading and deleting batches. The logging settings
 * and the DAO are each resolved on first use and reused after that.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.Logging
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.db.PersistedEvent
import com.dorvador.sdk.mediation.analytics.db.PersistedEventDao
import com.dorvador.sdk.mediation.analytics.worker.EventLoggerWorker
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Analytics Engine
 *
 * This engine schedules event upload as per the logging settings in the
 * ad configuration. If immediate upload is active then it uploads
 * each event immediately, else it stores events and uploads them in batches.
 */
internal class AnalyticsEngine constructor(
    private val context: Context,
    private val analyticsRestManager: AnalyticsRestManager,
    private val adConfigurationProvider: AdConfigurationProvider,
) : Analytics, CoroutineScope {
    /**
     * Serializes the insert, count and drain steps, so only one drain loop per engine runs at a
     * time.
     */
    private val uploadMutex = Mutex()
    /**
     * Parent of every coroutine launched through this scope, so all of them share one lifetime.
     */
    private val job: CompletableJob = Job()
    /**
     * Read once and kept. When the configuration or its logging section is null, logEvent drops
     * every event.
     */
    private val logging: Logging? by lazy {
        adConfigurationProvider.getAdConfiguration()?.config?.logging
    }
    /**
     * When getInstance returns null, every DAO call is skipped through safe calls, so the count
     * reads as 0 and nothing uploads.
     */
    private val eventsDao: PersistedEventDao? by lazy {
        AnalyticsDatabase.getInstance(context)?.eventsDao()
    }

    private val isWorkerScheduled = AtomicBoolean(false)

    /**
     * Store the event and upload stored events in batches once
     * the configured batch size is reached.
     */
    internal suspend fun maybeUploadEventsImmediately(logging: Logging, event: Event) =
        uploadMutex.withLock {
            eventsDao?.insert(PersistedEvent(log = event, timestamp = System.currentTimeMillis()))
            // A batch size of zero or below falls back to 50.
            val batchSize = logging.batchSize.takeIf { it > 0 } ?: 50
            val count = eventsDao?.getCount() ?: 0

            // With a batch size of 50, the 49th stored event triggers nothing and the 50th starts
            // the drain.
            if (count >= batchSize) {
                try {
                    var eventBatch = eventsDao?.getFirst(batchSize)
                    // Repeats until the DAO returns an empty or null batch or an upload fails, so
                    // a backlog of several batches clears in one call.
                    while (!eventBatch.isNullOrEmpty()) {
                        // Keeps each row id beside its event so that only the uploaded rows are
                        // removed on success.
                        val (events: List<Event>, persistedEventIds: List<Long>) =
                            eventBatch.map { it.log to it.id }.unzip()

                        when (logEvent(events)) {
                            is EventUploadResult.Success -> {
                                // deleting
                                eventsDao?.removeIds(persistedEventIds.toSet())
                            }

                            is EventUploadResult.Failure -> {
                                Log.d("AnalyticsEngine", "Failure to upload event")
                                // The batch stays stored for a later call or EventLoggerWorker.
                                break
                            }
                        }
                        eventBatch = eventsDao?.getFirst(batchSize)
                    }
                } catch (e: Exception) {
                    // An exception from the DAO or the upload ends the drain, and rows not yet
                    // removed stay stored.
                    Log.d("AnalyticsEngine", "Failure to upload event")
                }
            }
        }

    private fun scheduleEventWorkerIfNeeded() {
        // Only the first caller flips the flag, even across threads, so scheduleWorker runs once
        // per engine.
        if (isWorkerScheduled.compareAndSet(false, true)) {
            EventLoggerWorker.scheduleWorker(context)
        }
    }

    /**
     * Log an event.
     *
     * Enqueue an Event for delivery
     *
     * @param event Event details
     */
    override fun logEvent(event: Event) {
        val logging = logging ?: return

        if (logging.isLogEnabled) {
            val currentEvent = event.eventType.name
            val adType = event.adType

            // A null or empty list lets every event type through. Otherwise the enum name must be
            // listed.
            val logEnabled = logging.enabledAdEventTypes.let {
                it.isNullOrEmpty() || it.contains(currentEvent)
            }

            // Maps an event type name to its allowed ad types. A missing map or a missing entry
            // for this event type allows the event.
            val allowedToScheduleUpload = logging.enabledAdTypes?.let { eventTypeMap ->
                val eventTypes = eventTypeMap[currentEvent]
                eventTypes?.contains(adType) ?: true
            } ?: true

            if (logEnabled && allowedToScheduleUpload) {
                // Immediate mode skips storage and batching entirely.
                if (logging.uploadImmediately) {
                    analyticsRestManager.logEvent(event)
                } else {
                    scheduleEventWorkerIfNeeded()
                    // Runs on Dispatchers.IO under job, and logEvent returns without waiting for
                    // it.
                    launch { maybeUploadEventsImmediately(logging, event) }
                }
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Its Success or Failure result decides whether the drain loop deletes the batch or stops.
     */
    private suspend fun logEvent(events: List<Event>): EventUploadResult {
        return analyticsRestManager.logEventSynchronously(events)
    }
}
