/*
 * Singleton adapter that lazily builds one Retrofit service for uploading event batches and
 * calling tracker URLs. The service uses an OkHttp client with 3-second connect, read and write
 * timeouts and no automatic retry on connection failure. Batch upload goes through
 * suspendSafeExecute. recordTrackers turns any exception into an empty response body.
 */
package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.dorvador.suspendSafeExecute
import com.dorvador.sdk.mediation.hostOverride
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object AnalyticsRestAdapterImpl : AnalyticsRestAdapter {
    private const val BASE_URL = "https://logs.example/"

    /**
     * Built on first access and shared by both methods of this object.
     */
    private val restApi by lazy {
        val client = OkHttpClient
            .Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        // The base URL passes through hostOverride before Retrofit uses it.
        Retrofit.Builder()
            .baseUrl(hostOverride(BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AnalyticsApiService::class.java)
    }

    /**
     * Uploads a batch of events.
     */
    override suspend fun logEvent(event: List<Event>): Response<ResponseBody>? {
        return suspendSafeExecute { restApi.logEvent(LogEventRequest(event)) }
    }

    override suspend fun recordTrackers(url: String): ResponseBody? {
        // A timeout and any other exception both yield an empty body with no media type instead of
        // propagating to the caller.
        return try {
            restApi.recordEvent(url)
        } catch (e: SocketTimeoutException) {
            ResponseBody.create(null, "")
        } catch (e: Exception) {
            ResponseBody.create(null, "")
        }
    }
}
