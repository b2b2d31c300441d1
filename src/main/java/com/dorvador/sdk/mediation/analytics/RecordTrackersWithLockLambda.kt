/*
 * Records the tracker string through the manager's REST adapter while holding the manager's mutex.
 */
package com.dorvador.sdk.mediation.analytics

import kotlinx.coroutines.sync.withLock

internal class RecordTrackersWithLockLambda(
    private val manager: AnalyticsRestManagerImpl,
    private val trackers: String
) {

    suspend fun invokeSuspend(): Any {
        manager.mutex.withLock {
            // An empty string sends no request, though the lock is still taken and released.
            if (trackers.isNotEmpty()) {
                manager.restAdapter.recordTrackers(trackers)
            }
        }
        return Unit
    }
}
