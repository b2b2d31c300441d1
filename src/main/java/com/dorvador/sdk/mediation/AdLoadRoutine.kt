/*
 * Loads an ad for a placement and reports the outcome to a listener. The entry point first waits
 * for SDK initialization and the preload job. It then runs the load under the manager's mutex when
 * the configuration asks for sequential loading, and directly otherwise. The load serves a cached
 * ad when one exists, refilling the cache, or otherwise requests ads for the placement. Any
 * throwable becomes a listener failure plus an EXCEPTION event.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import kotlinx.coroutines.sync.withLock

internal suspend fun AdLoadRoutine(
    manager: DorvaDorMediationManager,
    requestConfig: AdRequestConfiguration,
    listener: MediationAdListener
) {
        manager.ensureSdkIsInitialized()
        manager.ensurePreloadJobCompleted()
        // A null configuration or flag counts as false, so loads are not serialized.
        val shouldLoadSequentially = manager.adConfiguration?.config?.loadAdSequential == true
        if (shouldLoadSequentially) {
            // The lock is held for the whole load, so concurrent sequential requests run one at a
            // time.
            manager.mutex.withLock {
                loadAdWithReport(manager, requestConfig, listener)
            }
        } else loadAdWithReport(manager, requestConfig, listener)
}

private suspend fun loadAdWithReport(
    manager: DorvaDorMediationManager,
    requestConfig: AdRequestConfiguration,
    listener: MediationAdListener
) {
    try {
        loadAd(manager,requestConfig, listener)
    } catch (e: Throwable) {
        // Only this exact message maps to code 3; every other throwable reports code 6.
        if (e.message == "Unsupported ad type") {
            listener.onFailure(AdError(3, "No Fill"))
        } else listener.onFailure(AdError(6, "Internal SDK Error"))
        val pairs = mutableMapOf<String, String>().apply {
            put("message", e.message.toString())
            // Only the first 200 characters of the stack trace are logged.
            put("errorLog", e.stackTraceToString().take(200))
        }
        AdLogger.logEvent("", EventType.EXCEPTION, placementId = requestConfig.placement, params = pairs)
    }
}

private suspend fun loadAd(
    manager: DorvaDorMediationManager,
    requestConfig: AdRequestConfiguration,
    listener: MediationAdListener
) {
    // The ID links the opportunity, request and error events of one load.
    val requestId = ULID.generate()
    AdLogger.logEvent(requestId, EventType.AD_OPPORTUNITY,placementId = requestConfig.placement)
    val adConfiguration = manager.adConfiguration
    if (adConfiguration == null) {
        listener.onFailure(AdError(1, "Config not found"))
        // The logged error string matches the AdError code given to the listener.
        logRequestError(requestId, requestConfig, "1")
        return
    }
    val adPlacement = with(manager) { adConfiguration.findPlacementById(requestConfig.placement) }
    if (adPlacement == null) {
        listener.onFailure(AdError(2, "Placement not found"))
        logRequestError(requestId, requestConfig, "2")
        return
    }
    if (manager.doesAdExistsInCache(adPlacement)) {
        // Expired entries count here too; MediationLoadContinuation then finds none and loads afresh.
        MediationLoadContinuation(manager, adPlacement, requestConfig, listener, requestId, true).load()
        // Refill the cache right away unless backfill is triggered on impression
        if (!adConfiguration.config.enableBackfillAdRequestOnAdImpression) manager.cacheAd(requestConfig)
    } else {
        // AD_REQUEST is logged here only on the uncached path.
        AdLogger.logEvent(requestId, EventType.AD_REQUEST,placementId = requestConfig.placement)
        manager.loadAdsForPlacement(requestConfig, listener, adPlacement, requestId)
    }
}

private fun logRequestError(
    requestId: String,
    requestConfig: AdRequestConfiguration,
    error: String
) {
    val errorMap = mapOf("errorLog" to error)
    AdLogger.logEvent(requestId, EventType.AD_REQUEST,placementId = requestConfig.placement, errorLog = errorMap)
}
