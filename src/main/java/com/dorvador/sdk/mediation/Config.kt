/*
 * Holds the mediation settings read at startup: partners, placements, logging, targeting,
 * endpoint, and optional flags for sequential loading, backfill, experiments and preloading.
 */
package com.dorvador.sdk.mediation

data class Config(val adPartners: List<AdPartner>,
                  val placements: List<Placement>,
                  val logging: Logging,
                  val targeting: Targeting,
                  val dorvaDorEndPointUrl: String?,
                  val loadAdSequential: Boolean = false,
                  val enableBackfillAdRequestOnAdImpression: Boolean = false,
                  val experiments: List<Experiment>? = null,
                  val preloadEnabledAdapters: List<SDK>? = null)

// Refresh interval is given in minutes and defaults to 180 minutes.
internal fun checkRefreshTime(refreshTime: Int?, mlsTime: Long): Boolean {
    /**
     * The result is true only when strictly more than the interval has passed; for example,
     * refreshTime 5 gives 300000 ms.
     */
    return (System.currentTimeMillis() - mlsTime) > (1000 * 60 * (refreshTime ?: 3 * 60))
}
