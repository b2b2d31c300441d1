package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

internal interface AnalyticsApiService {
    /** Posts a batch as JSON: {"events": [...]}. */
    @POST("events")
    suspend fun logEvent(@Body request: LogEventRequest): Response<ResponseBody>

    /** Hits a tracker URL; an absolute url replaces the base URL. */
    @GET
    suspend fun recordEvent(@Url url: String): ResponseBody
}
