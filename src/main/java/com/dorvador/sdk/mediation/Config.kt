package com.dorvador.sdk.mediation

/**
 * Sequential loading and impression backfill default to off; experiments and preload adapters
 * default to null.
 */
data class Config(val adPartners: List<AdPartner>,
                  val placements: List<Placement>,
                  val logging: Logging,
                  val targeting: Targeting,
                  val dorvaDorEndPointUrl: String?,
                  val loadAdSequential: Boolean = false,
                  val enableBackfillAdRequestOnAdImpression: Boolean = false,
                  val experiments: List<Experiment>? = null,
                  val preloadEnabledAdapters: List<SDK>? = null)
