/*
 * Invoked as a () -> Unit, this logs an AD_CLICKED event for a NATIVE_CUSTOM ad, with no extra
 * params.
 */
package com.dorvador.sdk.mediation

class NativeCustomAdClickLogger(private val adConfiguration: MediationAdConfiguration) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_CLICKED,
            AdType.NATIVE_CUSTOM,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
    }
}
