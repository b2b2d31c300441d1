/*
 * Suspends a native ad load until it finishes. It logs an AD_REQUEST_ADAPTER event for
 * AdType.NATIVE, then starts the adapter's loadNativeAd, and LoadNativeAdCallback supplies the
 * AdResult<CacheEntry> by resuming the continuation.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Adapter.loadNativeAdSuspend(
    adConfiguration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    requestConfiguration: AdRequestConfiguration,
    nativeAdMediationManager: DorvaDorMediationManager): AdResult<CacheEntry> {

    // The function returns only when the callback resumes this continuation, or when the caller
    // cancels it.
    return suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.NATIVE,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
        // Only LoadNativeAdCallback receives the priorities, request configuration and manager.
        // The adapter sees just the ad configuration.
        adapter.loadNativeAd(
            adConfiguration,
            LoadNativeAdCallback(
                continuation,
                sdkPriority,
                adTypePriority,
                adConfiguration,
                requestConfiguration,
                nativeAdMediationManager
            )
        )
    }
}
