/*
 * Delivers the outcome of one mediated unified-ad load to the coroutine suspended on continuation,
 * as AdSuccess holding a CacheEntry or as AdFailure, and logs an AD_RESPONSE event under UNIFIED
 * after resuming. On success the adsEventsListener registered in the manager for the same request
 * is wrapped with a click task and an impression task, and only the impression task also receives
 * the manager and request.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UnifiedLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationUnifiedAd, MediationCallback> {

    /**
     * Unlike the rewarded-interstitial and app-open callbacks, this one has no isCompleted check,
     * so every call reaches resume.
     */
    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6. The response is logged either way, with
        // errorLog "null" when error is null.
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))
        AdLogger.logEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.UNIFIED,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            params = mapOf("errorLog" to "$error")
        )
    }

    override fun onSuccess(ad: MediationUnifiedAd): MediationCallback? {
        // The priorities pass through unchanged. fromHeaderBiddingSdk comes from isHeadersBinding
        // on the configuration, and placement comes from the request rather than from the
        // configuration.
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority = sdkPriority,
                    adTypePriority = adTypePriority,
                    ad = ad,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = configuration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = configuration.isHeadersBinding
                )
            )
        )
        AdLogger.logEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.UNIFIED,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name
        )

        // A missing entry or a null adsEventsListener makes this return null.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // Only impression handling gets the manager and request, while clicks need just the
            // configuration.
            AdListenerReceiver(
                externalListener = it,
                onAdClicked = AdClickTask(
                    mediationConfiguration = configuration
                ),
                onAdImpressed = UnifiedAdImpressionTask(
                    manager = manager, requestConfiguration = adRequest, mediationConfiguration = configuration
                )
            )
        }
    }
}
