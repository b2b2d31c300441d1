/*
 * Keeps the arguments of a suspended loadAdsForPlacement call and replays them on the given
 * manager once it is resumed with a result.
 */
package com.dorvador.sdk.mediation

internal class LoadAdsForPlacementContinuation(
    private val manager: DorvaDorMediationManager
) {
    var managerRef: DorvaDorMediationManager? = null
    var requestConfig: AdRequestConfiguration? = null
    var listener: MediationAdListener? = null
    var placement: Placement? = null
    var reqId: String? = null
    var result: Any? = null
    var stateBits: Int = 0

    suspend fun invokeSuspend(result: Any?): Any {
        this.result = result
        // mark the call as a resumption of the suspended function
        stateBits = stateBits or Int.MIN_VALUE
        // If any of the four stored arguments is null, this throws NullPointerException.
        return manager.loadAdsForPlacement(requestConfig!!, listener!!, placement!!, reqId!!)
    }
}
