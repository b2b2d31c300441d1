/*
 * Converts an Event to and from a JSON string using one Gson instance.
 */
package com.dorvador.sdk.mediation.analytics.db

import com.dorvador.sdk.mediation.analytics.Event
import com.google.gson.Gson

class EventTypeConverter {
  private val gson = Gson()

  fun fromEvent(event: Event): String = gson.toJson(event)

  fun toEvent(eventString: String): Event = gson.fromJson(eventString, Event::class.java)
}
