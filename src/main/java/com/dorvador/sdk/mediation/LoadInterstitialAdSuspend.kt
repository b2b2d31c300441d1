package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Adapter.loadInterstitialAdSuspend(
    adConfiguration: MediationAdConfiguration,
    sdk: Adapter,
    floorPrice: Double,
    ceilingPrice: Double,
    requestConfiguration: AdRequestConfiguration,
    nativeAdMediationManager: DorvaDorMediationManager):  AdResult<CacheEntry> {

    // Suspends until the callback resumes the continuation; cancelling the calling coroutine ends
    // the wait.
    return suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            adConfiguration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.INTERSTITIAL,
            adConfiguration.placement.id,
            adConfiguration.adUnitId,
            adConfiguration.sdk_name
        )
        // The adapter request event is logged before this call, so it is recorded even if loading
        // fails.
        sdk.loadInterstitialAd(
            adConfiguration,
            LoadInterstitialAdCallback(
                continuation,
                floorPrice,
                ceilingPrice,
                adConfiguration,
                requestConfiguration,
                nativeAdMediationManager
            )
        )
    }

}
