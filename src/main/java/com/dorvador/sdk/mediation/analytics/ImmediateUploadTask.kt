/*
 * Binds one event and its logging to the analytics engine, so upload() later passes both to
 * maybeUploadEventsImmediately.
 */
package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.Logging

internal class ImmediateUploadTask(private val analyticsEngine: AnalyticsEngine,
                                   private val logging: Logging,
                                   private val event: Event) {

    suspend fun upload() = analyticsEngine.maybeUploadEventsImmediately(logging, event)

}
