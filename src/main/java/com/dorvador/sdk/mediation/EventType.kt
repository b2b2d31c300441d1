/*
 * Lists the event kinds passed to AdLogger.logEvent, which cover init, ad requests and responses,
 * clicks, impressions, eCPM, cache activity and exceptions.
 */
package com.dorvador.sdk.mediation

import com.google.gson.annotations.SerializedName

enum class EventType {
    /**
     * Gson reads and writes each constant by its SerializedName string, so renaming a constant
     * leaves the serialized value unchanged as long as the annotation stays.
     */
    @SerializedName("INIT_CONFIG")
    INIT_CONFIG,
    @SerializedName("INIT_REQUEST")
    INIT_REQUEST,
    @SerializedName("INIT_RESPONSE")
    INIT_RESPONSE,

    /**
     * Ad loaders in this package log AD_REQUEST_ADAPTER, and the native loggers log AD_IMPRESSION
     * and AD_CLICKED.
     */
    @SerializedName("AD_REQUEST")
    AD_REQUEST,
    @SerializedName("AD_REQUEST_BACKFILL")
    AD_REQUEST_BACKFILL,
    @SerializedName("AD_OPPORTUNITY")
    AD_OPPORTUNITY,
    @SerializedName("AD_REQUEST_ADAPTER")
    AD_REQUEST_ADAPTER,
    @SerializedName("AD_RESPONSE")
    AD_RESPONSE,
    @SerializedName("AD_CLICKED")
    AD_CLICKED,
    @SerializedName("AD_IMPRESSION")
    AD_IMPRESSION,
    @SerializedName("AD_ECPM")
    AD_ECPM,
    @SerializedName("AD_CACHED")
    AD_CACHED,
    @SerializedName("AD_CACHE_HIT")
    AD_CACHE_HIT,
    @SerializedName("AD_CACHE_MISS")
    AD_CACHE_MISS,
    @SerializedName("AD_CACHED_DISPATCHED")
    AD_CACHED_DISPATCHED,

    @SerializedName("EXCEPTION")
    EXCEPTION
}
