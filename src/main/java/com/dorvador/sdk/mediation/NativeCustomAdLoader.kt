/*
 * Wraps the adapter's callback-based native custom format ad load in a suspending call. load logs
 * the adapter request, then hands the adapter a LoadNativeCustomFormatAdCallback that holds the
 * continuation. Only that callback can resume it, so load returns once the callback resumes it.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

class NativeCustomAdLoader(
    private val adConfiguration: MediationAdConfiguration,
    private val adapter: Adapter,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val requestConfiguration: AdRequestConfiguration,
    private val mediationManager: DorvaDorMediationManager
) {
    /**
     * The continuation goes only to the callback, so any result, success or failure, comes from
     * there.
     */
    suspend fun load(): AdResult<CacheEntry> {
        // The coroutine stays suspended until the continuation is resumed; cancelling the caller's
        // coroutine ends the wait with a CancellationException.
        return suspendCancellableCoroutine { continuation ->
            AdLogger.logEvent(
                adConfiguration.reqId,
                EventType.AD_REQUEST_ADAPTER,
                AdType.NATIVE_CUSTOM,
                adConfiguration.placement.id,
                adConfiguration.adUnitId,
                adConfiguration.sdk_name
            )

            // Logged before this call, so a request event exists even when the adapter never
            // answers. Both priorities pass through unchanged to the callback.
            adapter.loadNativeCustomFormatAd(
                adConfiguration,
                LoadNativeCustomFormatAdCallback(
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
}
