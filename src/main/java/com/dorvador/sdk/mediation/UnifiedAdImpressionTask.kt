/*
 * Impression callback for unified ads: when invoked it first calls the manager's
 * cacheAdAfterAdImpression with the request configuration, then logs an ad-impression event with
 * the configuration's request, placement, ad unit and SDK details.
 */
package com.dorvador.sdk.mediation

class UnifiedAdImpressionTask(
    val manager: DorvaDorMediationManager,
    val requestConfiguration: AdRequestConfiguration,
    val mediationConfiguration: MediationAdConfiguration
) : Function0<Unit> {

    override fun invoke() {
        manager.cacheAdAfterAdImpression(requestConfiguration)
        AdLogger.logEvent(
            reqId = mediationConfiguration.reqId,
            eventType = EventType.AD_IMPRESSION,
            adType = AdType.UNIFIED,
            placementId = mediationConfiguration.placement.id,
            adUnitId = mediationConfiguration.adUnitId,
            sdkName = mediationConfiguration.sdk_name
        )
    }
}
