/*
 * When invoked, logs an interstitial impression event from the configuration's ids. It then passes
 * the request configuration to the manager's cacheAdAfterAdImpression, so every impression leads
 * to that call.
 */
package com.dorvador.sdk.mediation

class AdImpressionTask(private val adConfiguration:MediationAdConfiguration, private val manager: DorvaDorMediationManager, private val requestConfiguration: AdRequestConfiguration): () -> Unit{
    override fun invoke() {
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_IMPRESSION,
            AdType.INTERSTITIAL,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
        // auto cache ad
        manager.cacheAdAfterAdImpression(requestConfiguration)
    }
}
