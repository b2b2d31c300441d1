/*
 * Holds the placement id and bid price read from a custom event's server parameter, and parses
 * them out of the configuration bundle.
 */
package com.dorvador.sdk.mediation.gam.adapter

import android.os.Bundle
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter.Companion.KEY_PARAMETER
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter.Companion.KEY_PLACEMENT_ID
import com.dorvador.sdk.mediation.gam.adapter.GAMDirectCustomAdapter.Companion.KEY_YIELD_GROUP_BID_PRICE
import org.json.JSONException
import org.json.JSONObject

data class ServerParameter(
    val placementId: String?,
    val yieldGroupBidPriceRange: String? = null,
)

/**
 * Reads the custom event's KEY_PARAMETER string, a JSON object holding placement_id and
 * yield_group_bid_price_range. A missing or unparsable parameter gives null.
 */
internal fun extractServerParameter(parameters: Bundle): ServerParameter? {
    val parameter = parameters.getString(KEY_PARAMETER) ?: return null
    return try {
        val json = JSONObject(parameter)
        // isNull is true both for an absent key and for a JSON null, so either case gives null
        // instead of throwing; a numeric value comes back as text, so 2.5 becomes "2.5".
        fun field(key: String) = if (json.isNull(key)) null else json.getString(key)
        ServerParameter(field(KEY_PLACEMENT_ID), field(KEY_YIELD_GROUP_BID_PRICE))
    } catch (e: JSONException) {
        null
    }
}
