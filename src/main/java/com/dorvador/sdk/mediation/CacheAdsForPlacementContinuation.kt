/*
 * Saves the suspended state of cacheAdsForPlacement, including request, listener and placement, so
 * the call can continue after it suspends; invokeSuspend stores the delivered value and re-enters
 * the function with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")

package com.dorvador.sdk.mediation

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CacheAdsForPlacementContinuation(
    @JvmField
    val manager: DorvaDorMediationManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * Manager reference saved separately from manager so the resumed function can restore its own
     * receiver.
     */
    @JvmField
    var spilledManager: DorvaDorMediationManager? = null
    @JvmField
    var requestConfig: AdRequestConfiguration? = null
    @JvmField
    var listener: AdsCacheEventListener? = null
    @JvmField
    var placement: Placement? = null
    @JvmField
    var placementId: String? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sign bit flags a resume; low bits keep the state.
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspended function; its arguments are restored from the fields above.
        return (DorvaDorMediationManager::cacheAdsForPlacement as (DorvaDorMediationManager, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)
            .invoke(manager, null, null, null, null, this)
    }
}
