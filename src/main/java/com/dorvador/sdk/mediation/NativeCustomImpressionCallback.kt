/*
 * Invoked as a no-argument function on a native custom ad impression: it asks the mediation
 * manager to cache again for this request configuration, then logs the impression.
 */
package com.dorvador.sdk.mediation

class NativeCustomImpressionCallback(
    private val mediationManager: DorvaDorMediationManager,
    private val requestConfiguration: AdRequestConfiguration,
    private val adConfiguration: MediationAdConfiguration
) : () -> Unit {
    override fun invoke() {
        // This runs first, so if it throws, the impression event below is not logged.
        mediationManager.cacheAdAfterAdImpression(requestConfiguration)

        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_IMPRESSION,
            AdType.NATIVE_CUSTOM,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name

        )
    }
}
