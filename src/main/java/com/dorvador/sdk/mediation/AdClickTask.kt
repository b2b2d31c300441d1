package com.dorvador.sdk.mediation

/**
 * Runs as a no-argument function and always logs AD_CLICKED with AdType.UNIFIED, whatever the ad
 * format.
 */
class AdClickTask(val mediationConfiguration: MediationAdConfiguration) : Function0<Unit>{

    override fun invoke() {
        AdLogger.logEvent(
            adRequestId = mediationConfiguration.reqId,
            eventType = EventType.AD_CLICKED,
            adtype = AdType.UNIFIED,
            placement = mediationConfiguration.placement.id,
            adUnitId = mediationConfiguration.adUnitId,
            sdk = mediationConfiguration.sdk_name
        )

    }
}
