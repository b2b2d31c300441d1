/*
 * Handles one finished ad request: successes are cached, and failures defer to
 * awaitHighestPriorityAdResult over the requests still pending.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.Deferred

suspend fun DorvaDorMediationManager.handleAdResult(
    result: AdResult<CacheEntry>,
    deferredResults: MutableList<Deferred<AdResult<CacheEntry>>>,
    deferred: Deferred<AdResult<CacheEntry>>,
    placement: Placement,
    placementIndex: Int,
    onAdReceived: suspend (AdResult<CacheEntry>) -> Unit,
) {
    // Removed first so the list passed on below holds only pending requests.
    deferredResults.remove(deferred)
    if (result is AdSuccess) {
        AdsCache.put(placement.id, result.data)
        // Results from other indexes are cached but not reported here.
        if (placementIndex == 0)
            onAdReceived(result)
    } else {
        // This Ad not ready, we will wait for the next highest priority adapter
        awaitHighestPriorityAdResult(placement, deferredResults, onAdReceived)
    }
}
