package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Requests ads from the DorvaDor ad server; the request is built and sent on the IO dispatcher and
 * the listener hears the outcome on the main thread.
 */
internal object DorvaDorAdLoader {
    val restManager = DorvaDorRestAdapterImpl

    fun loadAd(configuration: MediationAdConfiguration, adType: AdType, listener: AdListener) {
        CoroutineScope(Dispatchers.IO).launch(
            block = loadAdCoroutine(this, configuration, configuration.context, adType, listener)
        )
    }

    /**
     * The parameters the ad server reads (adUnitId, adType) and what it may target on.
     */
    suspend fun buildAdRequest(configuration: MediationAdConfiguration, context: Context, adType: AdType): Map<String, Any?> =
        mapOf(
            "adUnitId" to configuration.adUnitId,
            "adType" to adType.name,
            "placementId" to configuration.placement.id,
            "requestId" to configuration.reqId,
            "packageName" to context.packageName,
            "advertisingId" to coroutineScope(advertisingIdFetcher(context)),
            "targeting" to configuration.getAdRequestAsMap(configuration.adTargeting),
        )
}
