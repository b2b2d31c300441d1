/*
 * Builds a key-value map of device details for ad targeting, limited to the keys listed in the
 * configuration's enabled targeting sets. The configuration is read once, lazily, on the first
 * access to targetingData, so later changes in the provider are not seen; afterwards only an
 * existing "ACT" entry can change, through updateTargetingData.
 */
package com.dorvador.sdk.mediation.gam.targeting

import android.content.Context
import android.os.Build
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.Targeting

class TargetingEngine(
    private val context: Context,
    private val adConfigurationProvider: AdConfigurationProvider,
) {
    private val targeting: Targeting? by lazy {
        adConfigurationProvider.getAdConfiguration()?.config?.targeting
    }

    val targetingData: MutableMap<String, String?> by lazy {
        populateDeviceDetails(targeting?.enabledTargetingSets)
    }

    /**
     * Each listed key gets an entry; keys with no known source stay in the map with a null value,
     * and a null list gives an empty map.
     */
    private fun populateDeviceDetails(targetingParameters: List<String>?): MutableMap<String, String?> {
        val map = mutableMapOf<String, String?>()
        targetingParameters?.forEach { param ->
            map[param] = when (param) {
                "VERSION" -> "1.3.16"
                "SDK" -> Build.VERSION.SDK_INT.toString()
                "MANUFACTURER" -> Build.MANUFACTURER
                "PRODUCT" -> Build.PRODUCT
                "NAME" -> Build.BRAND
                "MODEL" -> Build.MODEL
                "DEVICE" -> Build.DEVICE
                // Filled in later through updateTargetingData
                "ACT" -> null
                else -> null
            }
        }
        return map
    }

    /**
     * Maps a strategy name to its code, e.g. "PARALLEL" gives "1"; any other text gives null.
     */
    private fun updateStrategyType(value: String): String? {
        return when (value) {
            "SEQUENTIAL" -> "2"
            "PARALLEL" -> "1"
            else -> null
        }
    }

    /**
     * Keys missing from the map are ignored, so "ACT" is only set when the configuration enabled
     * it.
     */
    fun updateTargetingData(key: String, value: String) {
        when {
            targetingData.containsKey(key) -> when (key) {
                "ACT" -> targetingData[key] = updateStrategyType(value)
                else -> return
            }

            else -> return
        }
    }
}
