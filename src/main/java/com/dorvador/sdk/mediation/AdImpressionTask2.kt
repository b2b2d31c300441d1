package com.dorvador.sdk.mediation

class AdImpressionTask2(
    val manager: DorvaDorMediationManager,
    val requestConfiguration: AdRequestConfiguration,
    val mediationConfiguration: MediationAdConfiguration
) : Function0<Unit> {

    override fun invoke() {
        // An impression first asks the manager to cache an ad for the same request, then logs
        // AD_IMPRESSION as UNIFIED.
        manager.cacheAdAfterAdImpression(requestConfiguration)
        AdLogger.logEvent(
            adRequestId = mediationConfiguration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adtype = AdType.UNIFIED,
            placement = mediationConfiguration.placement.id,
            adUnitId = mediationConfiguration.adUnitId,
            sdk = mediationConfiguration.sdk_name
        )
    }
}
