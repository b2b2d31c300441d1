/*
 * When invoked, logs an interstitial ad-click event using the request, placement, ad unit and SDK
 * name from its configuration.
 */
package com.dorvador.sdk.mediation

class AdClickedTask(private val adConfiguration:MediationAdConfiguration): () -> Unit{
    override fun invoke() {
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_CLICKED,
            AdType.INTERSTITIAL,
            adConfiguration.placement.id, adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
    }
}
