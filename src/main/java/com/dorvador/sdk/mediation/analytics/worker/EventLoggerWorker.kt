/*
 * Uploads stored analytics events in batches from a background job and schedules that job to
 * repeat. doWork picks a batch size from the ad configuration, reads that many stored rows through
 * the events DAO and sends their log payloads. After each successful upload it deletes the sent
 * rows and reads the next batch. scheduleWorker enqueues the job under one unique name, so it must
 * be called before any upload runs.
 */
package com.dorvador.sdk.mediation.analytics.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvador.sdk.mediation.AdConfigurationProviderFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.analytics.Event
import com.dorvador.sdk.mediation.analytics.EventUploadResult
import com.dorvador.sdk.mediation.analytics.EventUploadResult.Failure
import com.dorvador.sdk.mediation.analytics.EventUploadResult.Success
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

internal class EventLoggerWorker(
    context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {

    /**
     * Null when no database instance is available; doWork then returns success without uploading
     * anything.
     */
    private val analyticsDao by lazy {
        AnalyticsDatabase.getInstance(context)?.eventsDao()
    }

    private val analyticsRestManager by lazy { AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl) }
    private val adConfigurationProvider by lazy { AdConfigurationProviderFactory.create(context) }

    private suspend fun logEvent(events: List<Event>): EventUploadResult {
        return analyticsRestManager.logEventSynchronously(events)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                // A missing or non-positive configured size falls back to BATCH_SIZE: null or 0
                // gives 50, while 200 stays 200.
                val batchSize = adConfigurationProvider
                    ?.getAdConfiguration()
                    ?.config
                    ?.logging
                    ?.batchSize
                    ?.takeIf { it > 0 }
                    ?: BATCH_SIZE

                // Without a DAO no rows can be read, so the job ends as success instead of
                // retrying.
                val dao = analyticsDao ?: return@withContext Result.success()
                var logEvents = dao.getFirst(batchSize)

                // Upload stored events batch by batch until none are left; a failed upload is retried later.
                while (logEvents.isNotEmpty()) {
                    // Unzipping keeps each payload aligned with its row id, so exactly the
                    // uploaded rows can be deleted later.
                    val (logs, ids) = logEvents
                        .map { it.log to it.id }
                        .unzip()

                    when (val status: EventUploadResult = logEvent(logs)) {
                        is Success -> {
                            analyticsDao?.removeIds(ids.toSet())
                            // The batch is read again only after deletion, so the same rows are
                            // not sent twice; a null DAO gives an empty list and ends the loop.
                            logEvents = analyticsDao?.getFirst(batchSize).orEmpty()
                        }

                        is Failure -> return@withContext Result.retry()
                    }
                }

                Result.success()
            } catch (_: Exception) {
                // Any exception ends the run as failure; rows not yet deleted stay stored.
                Result.failure()
            }
        }
    }

    companion object {
        private const val WORKER_NAME = "event_logger_worker"
        private const val BATCH_SIZE = 50

        fun scheduleWorker(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The job repeats every 15 minutes and may run in the last minute of each period, only
            // while a network connection is available.
            val workRequest = PeriodicWorkRequest.Builder(
                EventLoggerWorker::class.java,
                15,
                TimeUnit.MINUTES,
                1,
                TimeUnit.MINUTES,
            )
                .setConstraints(constraints)
                .setInitialDelay(10, TimeUnit.MINUTES)
                .build()

            // With KEEP, an existing job of this name stays scheduled and the new request is
            // dropped, so repeated calls do not restart the timer.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    WORKER_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    workRequest,
                )
        }
    }
}
