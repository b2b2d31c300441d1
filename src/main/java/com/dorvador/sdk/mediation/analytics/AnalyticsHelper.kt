package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap

/**
 * Analytics Helper
 *
 */
class AnalyticsHelper constructor(
    private val context: Context,
    private val adIdentifierHelper: AdIdentifierHelper
) {
    /**
     * Create event
     *
     * The method creates an event with all the provided parameters along with pre-cached data
     *
     * @param reqId request id
     * @param eventType type of event
     * @param ext key value map of data as present in the bid request
     * @param adType ad type
     * @param placementId placement id
     * @param adUnitId ad unit id
     * @param sdkName sdk name
     * @return event
     */
    fun createEvent(
        reqId: String,
        eventType: EventType,
        ext: Map<String, String>,
        adType: String,
        placementId: String,
        adUnitId: String,
        sdkName: String,
        configuration: MediationAdConfiguration? = null,
    ): Event {
        // For GAM or DORVADOR adapter requests, ext is rebuilt from the configuration and the
        // caller's ext is ignored.
        val isAdapterDefinedEventRequest =
            (sdkName == "GAM" || sdkName == "DORVADOR") && eventType == EventType.AD_REQUEST_ADAPTER

        // A ULID sorts by creation time, so event ids order roughly by when they were made.
        val id = ULID.generate()
        val deviceId = adIdentifierHelper.advertisingId
        val appId = context.packageName
        val sdkVersion = "1.3.16"
        val timestamp = System.currentTimeMillis()

        // When the configuration is null for an adapter request, ext becomes null rather than the
        // passed map.
        val translatedExt = if (isAdapterDefinedEventRequest) {
            configuration?.let {
                it.getAdRequestAsMap(it.adTargeting)
            }
        } else {
            ext
        }

        val userAgent = adIdentifierHelper.userAgentString
        val networkType = adIdentifierHelper.getCurrentNetworkType(context)
        val ip = adIdentifierHelper.publicIP
        val sessionId = adIdentifierHelper.sessionId
        // Only impression events carry device details. All other events send an empty map.
        val deviceDetails = if (eventType == EventType.AD_IMPRESSION) {
            adIdentifierHelper.deviceDetails
        } else {
            emptyMap()
        }

        return Event(
            id = id,
            userId = deviceId,
            pkgName = appId,
            sdkVer = sdkVersion,
            reqId = reqId,
            eventType = eventType,
            clientTs = timestamp,
            ext = translatedExt,
            adType = adType,
            placementId = placementId,
            adUnitId = adUnitId,
            sdkName = sdkName,
            userAgent = userAgent,
            networkType = networkType,
            ipAddress = ip,
            sessionId = sessionId,
            deviceInfo = deviceDetails
        )
    }
}
