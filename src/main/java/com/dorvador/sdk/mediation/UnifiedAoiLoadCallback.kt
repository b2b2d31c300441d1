/*
 * Adapts a mediated app-open ad load to the unified app-open-interstitial flow. The outcome
 * resumes the waiting coroutine as AdSuccess or AdFailure, and an AD_RESPONSE event is then logged
 * under UNIFIED_AOI. On success the app's appOpenAdEventsListener, looked up in the manager by
 * request, is wrapped so clicks and impressions are logged.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Here the manager is used only to look up listeners, and no cache or close callback is attached,
 * unlike the rewarded-interstitial path.
 */
class UnifiedAoiLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as internal error 6. The response is logged either way, with
        // errorLog "null" when error is null. A show failure after the load has answered is dropped.
        if (continuation.isCompleted) return
        continuation.resume(AdFailure(error ?: AdError(6, "Internal SDK Error")))

        AdLogger.logEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            adType = AdType.UNIFIED_AOI,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name,
            params = mapOf("errorLog" to "$error")
        )
    }

    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {

        // Resuming comes before logging, so the loader is released before the AD_RESPONSE event is
        // written.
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
            adType = AdType.UNIFIED_AOI,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name)


        // A missing entry or a null appOpenAdEventsListener makes this return null.
        return manager.listenersMap[adRequest]?.appOpenAdEventsListener?.let {
            // Both log actions take only the configuration, so the events are tied to this ad
            // unit, SDK and request id.
            AppOpenAdListenerReceiver(
                externalListener = it,
                onAdClicked = ClickLogAction(
                    adConfig = configuration,

                    ),
                onAdImpressed = ImpressionLogAction(
                    adConfig = configuration
                )
            )
        }
    }
}
