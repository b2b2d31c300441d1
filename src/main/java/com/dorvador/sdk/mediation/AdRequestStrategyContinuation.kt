/*
 * Saves the suspended state of DorvaDorMediationManager.getAdRequestStrategy so that call can be
 * resumed; invokeSuspend records the delivered value and re-enters the function with this object
 * as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")

package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.experiments.AdRequestStrategy

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AdRequestStrategyContinuation(
    @JvmField
    val manager: DorvaDorMediationManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * AdRequestStrategy.Companion reference kept across the suspension point.
     */
    @JvmField
    var companion: AdRequestStrategy.Companion? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit while keeping the low bits that index the resume state.
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspended function; its arguments are restored from the fields above.
        return (DorvaDorMediationManager::getAdRequestStrategy as (DorvaDorMediationManager, Any?, Any?, Continuation<Any?>) -> Any?)
            .invoke(manager, null, null, this)
    }
}
