package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.DorvaDor
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

internal interface DorvaDorApiService {
    @POST
    suspend fun getAd(@Url url: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): Response<JsonObject>
}

/**
 * Asks the ad server named by the config's dorvaDorEndPointUrl for an ad: a JSON POST of the request
 * parameters, answered with the ad as JSON, or 204 when there is none.
 */
internal object DorvaDorRestAdapterImpl {
    private val gson = Gson()

    private val restApi by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .build()
        // Every call passes the full endpoint URL, which replaces this base.
        Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(DorvaDorApiService::class.java)
    }

    suspend fun getAd(params: Map<String, Any?>): Result<Any> {
        val url = DorvaDor.getAdConfigurationProvider()?.getAdConfiguration()?.config?.dorvaDorEndPointUrl
            ?: return Failure(AdError(1, "Config not found"))
        val response = suspendSafeExecute { restApi.getAd(url, params) }
            ?: return Failure(AdError(6, "Ad server not reachable"))
        if (!response.isSuccessful) return Failure(AdError(6, "Ad server answered ${response.code()}"))
        val body = response.body() ?: return Failure(AdError(3, "No fill"))
        val type = if (params["adType"] == AdType.INTERSTITIAL.name) InterstitialAd::class.java else NativeAd::class.java
        return Success(gson.fromJson(body, type))
    }
}
