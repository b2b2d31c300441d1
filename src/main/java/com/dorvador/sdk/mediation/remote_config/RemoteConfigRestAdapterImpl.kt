/*
 * Downloads an encoded configuration document over HTTP and decodes it into JSON with the key from
 * EncryptionUtils. One Retrofit service, built lazily on first use, serves both fetch methods,
 * which take the same steps; each failure ends in a null result rather than an exception.
 */
package com.dorvador.sdk.mediation.remote_config

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

internal object RemoteConfigRestAdapterImpl : RemoteConfigRestAdapter {

    private const val BASE_URL = "https://storage.googleapis.com/"

    /**
     * Connect, read and write each time out after three seconds, and failed connections are not
     * retried, so a slow network makes the fetch give up quickly.
     */
    private val restApi: RemoteConfigApiService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .writeTimeout(3000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .build()

        retrofit.create(RemoteConfigApiService::class.java)
    }

    override suspend fun fetchJson(context: Context, url: String): JsonObject? {
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            // A non-2xx status logs the error body and returns null without decoding.
            if (!response.isSuccessful) {
                Log.e("RemoteConfigRestAdapter", "Failed to fetch JSON: ${response.errorBody()?.string()}")
                return null
            }
            val responseBody = response.body()?.string()
            if (responseBody.isNullOrEmpty()) {
                Log.e("RemoteConfigRestAdapter", "Response body is null")
                return null
            }
            // Timeouts, decoding errors and a missing key all reach the catch blocks below and
            // give null, so callers cannot tell the causes apart.
            EncryptionUtil.decryptAndDecompress(responseBody, EncryptionUtils.getSecretKey(context))
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Takes the same path as fetchJson, with the same key and the same error handling.
     */
    override suspend fun fetchJsonAmzpp(context: Context, url: String): JsonObject? {
        return try {
            val response = restApi.fetchJsonFromUrl(url)
            if (!response.isSuccessful) {
                Log.e("RemoteConfigRestAdapter", "Failed to fetch JSON: ${response.errorBody()?.string()}")
                return null
            }
            val responseBody = response.body()?.string()
            if (responseBody.isNullOrEmpty()) {
                Log.e("RemoteConfigRestAdapter", "Response body is null")
                return null
            }
            EncryptionUtil.decryptAndDecompress(responseBody, EncryptionUtils.getSecretKey(context))
        } catch (e: SocketTimeoutException) {
            null
        } catch (e: Exception) {
            null
        }
    }
}
