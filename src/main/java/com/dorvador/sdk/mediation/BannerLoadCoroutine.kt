/*
 * Loads a banner ad from one adapter inside a coroutine: it logs the adapter request, then passes
 * the continuation to a load callback from the mediation manager, leaving the caller suspended
 * until that callback resumes it.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun BannerLoadCoroutine(
    config: MediationAdConfiguration,
    adapter: Adapter,
    dorvaDorMediationManager: DorvaDorMediationManager,
    adRequestConfiguration: AdRequestConfiguration,
    adTypePriority: Double,
    adapterPriority: Double
) = suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(config.reqId, EventType.AD_REQUEST_ADAPTER, AdType.BANNER, config.placement.id, config.adUnitId, config.sdk_name)
        adapter.loadBannerAd(config, dorvaDorMediationManager.createAdLoadCallback(config, continuation, adRequestConfiguration, adTypePriority, adapterPriority, AdType.BANNER))
}
