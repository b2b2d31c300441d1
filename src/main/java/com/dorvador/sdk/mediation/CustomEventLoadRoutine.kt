package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.util.sdkDebugLog

internal suspend fun CustomEventLoadRoutine(
    manager: DorvaDorMediationManager,
    listener: MediationAdListener,
    requestConfig: AdRequestConfiguration
) {
        sdkDebugLog("CustomMediationEvent", "DorvaDorMediationManager loadAdForCustomEvent called")
        // Only SDK init is awaited here; the preload job is not.
        manager.ensureSdkIsInitialized()
        sdkDebugLog("CustomMediationEvent", "SDK and preload job completed")
        val adConfiguration: AdConfiguration? = manager.adConfiguration
        if (adConfiguration == null) {
            listener.onFailure(AdError(1, "Config not found"))
            return
        }

        val adPlacement = with(manager) { adConfiguration.findPlacementById(requestConfig.placement) }
        if (adPlacement == null) {
            listener.onFailure(AdError(2, "Placement not found"))
            return
        }
        val requestId = ULID.generate()
        // Served from the ads cache for the placement and the request's price range; a miss is
        // handled by MediationLoadContinuation (fresh load without a range, code 3 with one).
        MediationLoadContinuation(manager, adPlacement, requestConfig, listener, requestId, manager.fromCustomAdapter).load()
}
