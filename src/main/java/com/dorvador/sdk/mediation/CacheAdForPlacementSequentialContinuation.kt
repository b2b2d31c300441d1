/*
 * Saves the suspended state of cacheAdForPlacementSequential, which walks two nested loops, so the
 * call can resume mid-iteration; invokeSuspend stores the delivered value and re-enters the
 * function with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")

package com.dorvador.sdk.mediation

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class CacheAdForPlacementSequentialContinuation(
    @JvmField
    val manager: DorvaDorMediationManager,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    @JvmField
    var spilledManager: DorvaDorMediationManager? = null
    @JvmField
    var requestConfig: AdRequestConfiguration? = null
    @JvmField
    var placement: Placement? = null
    @JvmField
    var placementId: String? = null
    /**
     * Shared mutable boolean cell, kept so a value set before suspending is still readable after
     * resuming.
     */
    @JvmField
    var successRef: Ref.BooleanRef? = null
    /**
     * Outer and inner loop positions are both saved, so resuming continues inside the same inner
     * loop.
     */
    @JvmField
    var outerIterator: Iterator<*>? = null
    @JvmField
    var innerIterator: Iterator<*>? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = this.label or Int.MIN_VALUE
        // Re-enters the suspended function; its arguments are restored from the fields above.
        return (DorvaDorMediationManager::cacheAdForPlacementSequential as (DorvaDorMediationManager, Any?, Any?, Any?, Continuation<Any?>) -> Any?)
            .invoke(manager, null, null, null, this)
    }
}
