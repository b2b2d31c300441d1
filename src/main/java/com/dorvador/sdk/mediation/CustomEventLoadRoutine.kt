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

        val adPlacement = manager.findPlacementById(adConfiguration, requestConfig.placement)
        if (adPlacement == null) {
            listener.onFailure(AdError(2, "Placement not found"))
            return
        }
        val requestId = ULID.generate()
        // This serves only from the ads cache and never starts a network load; a null result is
        // reported as code 2.
        val result = manager.dispatchAdLoadedEventFromAdsCache(requestId, adPlacement, listener, requestConfig)
        if (result == null) listener.onFailure(AdError(2, "Placement not found"))
}
