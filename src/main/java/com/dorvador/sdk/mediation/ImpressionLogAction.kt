/*
 * Callback that logs an AD_IMPRESSION event typed UNIFIED_AOI, taking request id, placement id, ad
 * unit id and SDK name from its configuration.
 */
package com.dorvador.sdk.mediation

class ImpressionLogAction(@JvmField val adConfig: MediationAdConfiguration) : () -> Unit {

    override fun invoke() {
        AdLogger.logEvent(
            adConfig.reqId,
            EventType.AD_IMPRESSION,
            AdType.UNIFIED_AOI,
            adConfig.placement.id,
            adConfig.adUnitId,
            adConfig.sdk_name
        )
    }

}
