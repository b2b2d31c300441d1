/*
 * Records an ad-impression event for an app-open ad, tagged with its configuration's request id,
 * placement id, ad unit id and SDK name.
 */
package com.dorvador.sdk.mediation

internal class AdImpressionLogger(private val configuration: MediationAdConfiguration) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.APP_OPEN,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
