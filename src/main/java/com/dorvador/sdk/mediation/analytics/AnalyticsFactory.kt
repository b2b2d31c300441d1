/*
 * Wires an AnalyticsEngine to a REST manager over the REST adapter object and the given
 * configuration provider.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.AdConfigurationProvider

internal object AnalyticsFactory {
    fun create(context: Context, adConfigurationProvider: AdConfigurationProvider): Analytics =
        AnalyticsEngine(context, AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl), adConfigurationProvider)
}
