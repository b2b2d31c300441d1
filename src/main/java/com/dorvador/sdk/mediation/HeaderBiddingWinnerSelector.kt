/*
 * Waits for every header-bidding request and logs each failure. It returns the successful entry
 * with the highest eCPM, or a code-4 no-fill failure when none succeeded.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.util.log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal class HeaderBiddingWinnerSelector(private val ads: List<Deferred<AdResult<CacheEntry>>>) {

    suspend fun select(): AdResult<CacheEntry> {
        // awaitAll rethrows the first exception that any deferred completes with, so only failures
        // returned as AdFailure values are logged here.
        val results: List<AdResult<CacheEntry>> = ads.awaitAll()
        // Each failure is logged with its message and code.
        results.forEach { result ->
            if (result is AdFailure) {
                result.exception.apply {
                    message.apply { log(this, code.toString()) }
                }
            }
        }
        val wins = results.filterIsInstance<AdSuccess<CacheEntry>>()
        val winner: AdSuccess<CacheEntry>?

        // pick the success with the highest eCPM, the first one on ties
        val iterator = wins.iterator()
        winner = when {
            !iterator.hasNext() -> null
            else -> {
                var element = iterator.next()
                // A lone success is returned as it is, and its eCPM is not logged.
                if (iterator.hasNext()) {
                    log("${element.data.ad.eCPM}", element.data.ad.sdk.name)
                    var maxValue = element.data.ad.eCPM ?: 0.0
                    do {
                        val candidate = iterator.next()
                        log("${candidate.data.ad.eCPM}", candidate.data.ad.sdk.name)
                        val v = candidate.data.ad.eCPM ?: 0.0
                        // A missing eCPM counts as 0.0, and only a strictly larger value replaces
                        // the leader. For eCPMs 2.0, null, 3.5 the 3.5 entry wins, and for 2.0,
                        // 2.0 the first one stays.
                        if (maxValue.compareTo(v) < 0) {
                            element = candidate
                            maxValue = v
                        }
                    } while (iterator.hasNext())
                }
                element
            }
        }

        return winner
            ?: AdFailure(AdError(4, "No fill from header bidding partner"))
    }
}
