/*
 * A Retrofit GET whose whole URL is given on each call, returning the raw response with its body
 * still unread.
 */
package com.dorvador.sdk.mediation.remote_config

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface RemoteConfigApiService {
    @GET
    suspend fun fetchJsonFromUrl(@Url url: String): Response<ResponseBody>
}
