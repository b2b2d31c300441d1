/*
 * Uploads the events through the manager's REST adapter while holding the manager's mutex.
 */
package com.dorvador.sdk.mediation.analytics

import kotlinx.coroutines.sync.withLock

internal class LogEventsWithLockLambda(
    private val manager: AnalyticsRestManagerImpl,
    private val events: Array<out Event>
) {

    suspend fun invokeSuspend(): Any {
        manager.mutex.withLock {
            manager.restAdapter.logEvent(events.asList())
        }
        // Whatever the upload returns is discarded.
        return Unit
    }
}
