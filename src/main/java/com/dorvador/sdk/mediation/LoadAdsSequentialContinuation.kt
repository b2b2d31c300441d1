/*
 * Keeps the arguments of a suspended loadAdsForPlacementSequential call, along with a loaded flag
 * and iterators, and replays the call on the given manager once resumed.
 */
package com.dorvador.sdk.mediation

import kotlin.jvm.internal.Ref

internal class LoadAdsSequentialContinuation(
    private val manager: DorvaDorMediationManager
) {
    var managerRef: DorvaDorMediationManager? = null
    var requestConfig: AdRequestConfiguration? = null
    var listener: MediationAdListener? = null
    var placement: Placement? = null
    var reqId: String? = null
    var loadedFlag: Ref.BooleanRef? = null
    var placementIterator: Iterator<*>? = null
    var adapterIterator: Iterator<*>? = null
    var result: Any? = null
    var stateBits: Int = 0

    suspend fun invokeSuspend(result: Any?): Any {
        this.result = result
        // mark the call as a resumption of the suspended function
        stateBits = stateBits or Int.MIN_VALUE
        // The call restarts from these four stored values alone, so a null among them throws
        // NullPointerException.
        return manager.loadAdsForPlacementSequential(requestConfig!!, listener!!, placement!!, reqId!!)
    }
}
