package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Network calls to the log server. A null result means the call did not complete.
 */
internal interface AnalyticsRestAdapter {
    suspend fun logEvent(event: List<Event>): Response<ResponseBody>?

    suspend fun recordTrackers(url: String): ResponseBody?
}
