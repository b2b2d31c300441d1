package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.Analytics
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper

/**
 * Builds each SDK event with AnalyticsHelper and hands it to Analytics. Events logged before
 * initialize are dropped.
 */
internal object AdLogger {
    @Volatile
    private var analytics: Analytics? = null

    @Volatile
    private var analyticsHelper: AnalyticsHelper? = null

    fun initialize(analytics: Analytics, analyticsHelper: AnalyticsHelper) {
        this.analyticsHelper = analyticsHelper
        this.analytics = analytics
    }

    /**
     * errorLog, params and eventValue all go into the event's ext. The ad type is sent as its
     * value and the SDK as its name.
     */
    fun logEvent(
        reqId: String,
        eventType: EventType,
        adType: AdType? = null,
        placementId: String = "",
        adUnitId: String = "",
        sdkName: SDK? = null,
        errorLog: Map<String, String>? = null,
        configuration: MediationAdConfiguration? = null,
        params: Map<String, String>? = null,
        eventValue: String? = null,
    ) {
        val helper = analyticsHelper ?: return
        val ext = errorLog.orEmpty() + params.orEmpty() + listOfNotNull(eventValue?.let { "eventValue" to it })
        analytics?.logEvent(
            helper.createEvent(
                reqId, eventType, ext, adType?.value.orEmpty(), placementId, adUnitId, sdkName?.name.orEmpty(), configuration
            )
        )
    }

    /** The cache-serving form (MediationLoadContinuation). */
    fun logEvent(
        reqId: String, type: EventType, placement: String, adUnitId: String, adType: AdType?, sdk: SDK?,
        params: Map<String, String>? = null,
    ) = logEvent(reqId, type, adType, placement, adUnitId, sdk, params = params)

    /** The manager's form. */
    fun logEvent(
        requestId: String, eventType: EventType, placement: String = "", adunit: String = "", thirdPartySDK: SDK? = null,
        errorDescription: Map<String, String>? = null, eventValue: String? = null,
    ) = logEvent(requestId, eventType, null, placement, adunit, thirdPartySDK, errorDescription, eventValue = eventValue)
}
