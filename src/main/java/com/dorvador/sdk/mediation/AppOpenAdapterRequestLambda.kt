/*
 * Turns an adapter's callback-based app-open ad load into a suspending call. It logs an
 * adapter-request event first, then asks the adapter to load. It stays suspended until the
 * LoadAppOpenAdCallback built here resumes the continuation with a cache-entry result.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal class AppOpenAdapterRequestLambda(
    private val configuration: MediationAdConfiguration,
    private val adapter: Adapter,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val requestConfig: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) {
    /**
     * Cancelling the caller's coroutine ends this suspension with a CancellationException. The
     * priorities, configuration, request and manager are only forwarded to the callback.
     */
    suspend operator fun invoke(): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            AdType.APP_OPEN,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
        adapter.loadAppOpenAd(
            configuration = configuration,
            callback = LoadAppOpenAdCallback(
                continuation = continuation,
                sdkPriority = sdkPriority,
                adTypePriority = adTypePriority,
                configuration = configuration,
                adRequest = requestConfig,
                manager = manager
            )
        )
    }
}
