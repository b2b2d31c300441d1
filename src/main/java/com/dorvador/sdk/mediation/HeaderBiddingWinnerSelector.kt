package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.util.log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal class HeaderBiddingWinnerSelector(private val ads: List<Deferred<AdResult<CacheEntry>>>) {

    suspend fun select(): AdResult<CacheEntry> {
        // Waits for every bidder; awaitAll throws if any deferred fails exceptionally.
        val results: List<AdResult<CacheEntry>> = ads.awaitAll()
        // A failure is logged only when its error and message are non-null.
        results.forEach { result ->
            if (result is AdFailure) {
                result.error?.apply {
                    errorMessage?.apply { log(this, errorCode.toString()) }
                }
            }
        }
        val wins = results.filterIsInstance<AdSuccess<CacheEntry>>()
        val winner: AdSuccess<CacheEntry>?

        // pick the success with the highest eCPM, the first one on ties
        val first = wins.iterator()
        winner = when {
            !first.hasNext() -> null
            else -> {
                var element = first.next()
                // A single success is returned as is, without logging its eCPM.
                if (first.hasNext()) {
                    log("${element.data.ad.ECPM}", element.data.ad.sdk.name)
                    // A null eCPM counts as 0.0.
                    var maxValue = element.data?.ad?.ECPM ?: 0.0
                    do {
                        val element2 = first.next()
                        log("${element2.data.ad.ECPM}", element2.data.ad.sdk.name)
                        val v = element2.data?.ad?.ECPM ?: 0.0
                        // Strict comparison keeps the earlier ad on ties: eCPMs 1.2, 3.5, 3.5 pick
                        // the second.
                        if (maxValue.compareTo(v) < 0) {
                            element = element2
                            maxValue = v
                        }
                    } while (first.hasNext())
                }
                element
            }
        }

        // No successes at all, including no bidders, give failure code 4.
        return winner
            ?: AdFailure(AdError(4, "No fill from header bidding partner"))
    }
}
