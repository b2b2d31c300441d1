/*
 * Invoked as a no-argument function on a rewarded ad click; each call logs one AD_CLICKED event.
 */
package com.dorvador.sdk.mediation

class RewardedClickCallback(private val adConfiguration: MediationAdConfiguration) : () -> Unit {
    override fun invoke() {
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_CLICKED,
            AdType.REWARDED,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
    }
}
