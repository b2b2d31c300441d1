/*
 * Upload outcome: a shared Success object, or Failure with response code and message.
 */
package com.dorvador.sdk.mediation.analytics

internal sealed class EventUploadResult {
    object Success: EventUploadResult()

    data class Failure(
        val responseCode: Int,
        val responseMessage: String
    ): EventUploadResult()
}
