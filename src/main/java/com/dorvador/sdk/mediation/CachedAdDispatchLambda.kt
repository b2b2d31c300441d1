/*
 * Sends a cached ad-loaded event to the listener at most once per shared flag, and only while the
 * manager reports a cached ad for the placement.
 */
package com.dorvador.sdk.mediation

import kotlin.jvm.internal.Ref

internal class CachedAdDispatchLambda(
    private val manager: DorvaDorMediationManager,
    private val placement: Placement,
    private val dispatched: Ref.BooleanRef,
    private val reqId: String,
    private val listener: MediationAdListener,
    private val requestConfig: AdRequestConfiguration
) {
    suspend operator fun invoke(success: AdSuccess<*>) {
        // The flag is a shared reference, so once any holder sets it, later calls using that flag
        // skip the dispatch.
        if (manager.doesAdExistsInCache(placement) && !dispatched.element) {
            manager.dispatchAdLoadedEventFromAdsCache(reqId, placement, listener, requestConfig, true)
            dispatched.element = true
        }
    }
}
