/*
 * Wraps a list of events as the JSON body under the key events.
 */
package com.dorvador.sdk.mediation.analytics

import com.google.gson.annotations.SerializedName

internal data class LogEventRequest(
    @SerializedName("events") val events: List<Event>
)
