/*
 * A no-argument callback that logs an ad-clicked event for a unified ad, taking the request id,
 * placement, ad unit and SDK name from its configuration.
 */
package com.dorvador.sdk.mediation

class AdClickTask(val mediationConfiguration: MediationAdConfiguration) : Function0<Unit>{

    override fun invoke() {
        AdLogger.logEvent(
            reqId = mediationConfiguration.reqId,
            eventType = EventType.AD_CLICKED,
            adType = AdType.UNIFIED,
            placementId = mediationConfiguration.placement.id,
            adUnitId = mediationConfiguration.adUnitId,
            sdkName = mediationConfiguration.sdk_name
        )

    }
}
