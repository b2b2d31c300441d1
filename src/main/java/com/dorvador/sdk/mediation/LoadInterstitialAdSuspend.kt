/*
 * Turns an adapter's callback-based interstitial load into a suspend call. It logs an
 * AD_REQUEST_ADAPTER event, starts the load, and suspends until LoadInterstitialAdCallback resumes
 * the continuation with an AdResult<CacheEntry>.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Adapter.loadInterstitialAdSuspend(
    adConfiguration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    requestConfiguration: AdRequestConfiguration,
    mediationManager: DorvaDorMediationManager):  AdResult<CacheEntry> {

    // The caller stays suspended until the callback resumes it. The caller can also cancel the
    // wait.
    return suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.INTERSTITIAL,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
        // The callback gets the priorities, both configurations and the manager, but the adapter
        // gets none of them. The callback also holds the continuation that ends this call.
        adapter.loadInterstitialAd(
            adConfiguration,
            LoadInterstitialAdCallback(
                continuation,
                sdkPriority,
                adTypePriority,
                adConfiguration,
                requestConfiguration,
                mediationManager
            )
        )
    }

}
