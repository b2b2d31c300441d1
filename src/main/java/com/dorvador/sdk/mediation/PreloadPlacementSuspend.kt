/*
 * Preloads one placement limited to the given ad unit ids: each request configuration is pruned to
 * matching adapters, emptied ones are dropped, and the pruned placement goes to
 * preloadAdForPlacement; a missing config or placement is reported to the listener instead.
 */
package com.dorvador.sdk.mediation

suspend fun DorvaDorMediationManager.preloadPlacementSuspend(
    requestConfig: AdRequestConfiguration,
    listener: AdsCacheEventListener?,
    adUnitIds: List<String>
) {
    val config = this.adConfiguration
    if (config != null) {
        val placement = config.findPlacementById(requestConfig.placement)
        if (placement != null) {
            val requestList = ArrayList<RequestConfiguration>()
            for (requestConfiguration in placement.requestConfigurations) {
                val adapterList = ArrayList<SdkAdapter>()
                for (adapter in requestConfiguration.sdkAdapters) {
                    // Keeps adapters whose adUnitId is in adUnitIds. Header-bidding adapters are
                    // always kept.
                    if (adUnitIds.contains(adapter.adUnitId) || adapter.name == SDK.HEADER_BIDDING) {
                        adapterList.add(adapter)
                    }
                }
                // Replaces the adapter list on the requestConfiguration object itself rather than
                // building a new one. Example: adapters a, b and a header-bidding one, with
                // adUnitIds [b], keep b and the header-bidding one.
                requestConfiguration.sdkAdapters = adapterList
                if (requestConfiguration.sdkAdapters.isNotEmpty()) {
                    requestList.add(requestConfiguration)
                }
            }
            placement.requestConfigurations = requestList
            preloadAdForPlacement(requestConfig, listener, placement)
        } else {
            // Error code 2 means no placement; code 1 below means no configuration.
            listener?.onFailure(AdError(2, "Placement not found"))
            preloadAdInitExperiment.removePlacement(requestConfig.placement)
        }
    } else {
        listener?.onFailure(AdError(1, "Config not found"))
    }
}
