package com.dorvador.sdk.mediation

/**
 * A placement of the remote configuration; the preload may narrow its request configurations.
 */
data class Placement(
    val id: String,
    var requestConfigurations: List<RequestConfiguration>,
    val experiments: List<Experiment>? = null
)

/**
 * One step of a placement's waterfall: its adapters load one ad type, lower priorities first.
 */
data class RequestConfiguration(
    val adType: AdType?,
    val priority: Double,
    var sdkAdapters: List<SdkAdapter>,
    val headerBiddingAdapters: List<SdkAdapter>? = null
)

data class Targeting(val enabledTargetingSets: List<String>? = null)

/**
 * An ad partner's own settings, as the configuration gives them.
 */
typealias Settings = Map<String, Any?>

data class Size(val width: Int, val height: Int, val id: String? = null)

typealias MediationAdSize = Size
