/*
 * Looks up the device's public IP with a GET to an address passed through hostOverride, and stores
 * the answer in the helper's publicIpValue. A 200 answer's whole body, read as UTF-8, becomes the
 * value. Any other response code, or any exception thrown while connecting or reading, stores
 * INVALID_IP instead.
 */
package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.hostOverride
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal class PublicIpFetcher(private val adIdentifierHelper: AdIdentifierHelper) {

    suspend fun fetch() {
        adIdentifierHelper.let {
            try {
                val ipUrl = URL(hostOverride("https://api.ipify.org"))
                val conn = ipUrl.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream: InputStream = conn.inputStream
                    // readText returns the body exactly as sent, without trimming, so a trailing
                    // newline would stay in the stored value.
                    it.publicIpValue = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                        reader.readText()
                    }
                } else it.publicIpValue = it.INVALID_IP
                // Releases the socket, and the error stream of a non-200 answer with it.
                conn.disconnect()
            } catch (exception: Exception) {
                it.publicIpValue = it.INVALID_IP
            }
        }
    }
}
