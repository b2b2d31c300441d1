/*
 * Callback that logs an AD_CLICKED event typed UNIFIED_AOI, taking request id, placement id, ad
 * unit id and SDK name from its configuration.
 */
package com.dorvador.sdk.mediation

class ClickLogAction(@JvmField val adConfig: MediationAdConfiguration) : () -> Unit {

    override fun invoke() {
        AdLogger.logEvent(
            adConfig.reqId,
            EventType.AD_CLICKED,
            AdType.UNIFIED_AOI,
            adConfig.placement.id,
            adConfig.adUnitId,
            adConfig.sdk_name
        )
    }

}
