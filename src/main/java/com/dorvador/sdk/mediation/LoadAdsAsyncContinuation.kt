/*
 * Holds the arguments of a suspended loadAdsAsync call and restarts that call on the given manager
 * when resumed with a result.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CoroutineStart

internal class LoadAdsAsyncContinuation(
    private val manager: DorvaDorMediationManager
) {
    var sourceManager: DorvaDorMediationManager? = null
    var adType: AdType? = null
    var placement: Placement? = null
    var reqId: String? = null
    var requestConfig: AdRequestConfiguration? = null
    var startMode: CoroutineStart? = null
    var ads: Collection<*>? = null
    var adIterator: Iterator<*>? = null
    var adTypePriority: Double = 0.0
    var isAdsPreload: Boolean = false
    var isHeaderBidding: Boolean = false
    var result: Any? = null
    var stateBits: Int = 0

    suspend fun invokeSuspend(result: Any?): Any {
        this.result = result
        // mark the call as a resumption of the suspended function
        stateBits = stateBits or Int.MIN_VALUE
        // Every stored ad must be an SdkAdapter, and placement, reqId, requestConfig, startMode
        // and ads must be set, or this throws.
        return manager.loadAdsAsync(ads!!.map { it as SdkAdapter }, adType, adTypePriority, placement!!, reqId!!, requestConfig!!, isAdsPreload, startMode!!, isHeaderBidding, null)
    }
}
