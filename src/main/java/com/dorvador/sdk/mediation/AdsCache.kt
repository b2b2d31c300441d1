/*
 * Keeps ready ads in a concurrent map from a string key to a priority queue of CacheEntry objects.
 * Each queue is ordered by ad-type priority, then by SDK priority. put adds entries, and three
 * lookups each remove and return at most one entry while skipping or dropping expired ones.
 * Because PriorityQueue is not thread-safe, every read or change of a queue's contents happens
 * while holding that queue's own lock. The ConcurrentHashMap only handles adding and removing
 * whole queues.
 */
package com.dorvador.sdk.mediation

import android.os.Build
import com.dorvador.sdk.mediation.util.sdkDebugLog
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap

object AdsCache : Cache {
    private val adsCache =
        ConcurrentHashMap<String, PriorityQueue<CacheEntry>>()

    /**
     * Ascending order, so the smallest values come out first: (1.0, 2.0) precedes (1.0, 3.0),
     * which precedes (2.0, 0.0).
     */
    private val priorityComparator =
        compareBy<CacheEntry>({ it.adTypePriority }).thenBy { it.sdkPriority }

    /**
     * Remaining time is ttl minus age. With a ttl of 60000 and an entry requested 60001 ms ago,
     * the result is -1; at exactly 60000 ms the result is 0, which isExpired also counts as
     * expired.
     */
    private fun CacheEntry.getRemainingTtl(currentTimeInMs: Long) =
        (ad.ttl) - (currentTimeInMs - requestTimeInMs)
    private fun CacheEntry.isExpired(currentTimeInMs: Long): Boolean {
        return getRemainingTtl(currentTimeInMs) <= 0
    }

    /**
     * Expiry is not checked here, so an expired entry still makes this true.
     */
    override fun doesAdExistForSdk(
        key: String,
        sdk: SDK,
        adUnitId: String,
        adType: AdType
    ): Boolean {
        if (!exists(key)) return false
        // The null-safe lookup still covers a queue that was removed after exists returned true.
        return adsCache[key]?.let { ads ->
            synchronized(ads) {
                ads.any { queueEntry ->
                    val ad = queueEntry.ad
                    ad.sdk == sdk && ad.adType == adType && queueEntry.adUnitId == adUnitId
                }
            }
        } ?: false
    }

    override fun exists(key: String): Boolean {
        return adsCache.containsKey(key) && adsCache[key]?.isNotEmpty() ?: false
    }

    /**
     * Scans every queue except the one keyed by the given placement. The first unexpired entry
     * with a matching adUnitId is removed and returned. Expired entries are skipped but left in
     * their queue.
     */
    override fun getAdOrNullForAdUnitId(adUnitId: String, placement: String?): CacheEntry? {
        adsCache.forEach { (key, adsQueue) ->
            if (key == placement)
                // Returning to forEach only skips this key; the scan continues with the next
                // queue.
                return@forEach
            synchronized(adsQueue) {
                val iterator = adsQueue.iterator()
                while (iterator.hasNext()) {
                    val queueEntry = iterator.next()
                    if (queueEntry.isExpired(System.currentTimeMillis()))
                        continue
                    if (queueEntry.adUnitId.equals(adUnitId)) {
                        iterator.remove()
                        return queueEntry
                    }
                }
            }
        }
        return null
    }

    /**
     * With no range, every expired entry is purged and the queue head is removed and returned.
     * With a range, only the first unexpired header-bidding entry found is judged. If it
     * qualifies, it is returned; if it does not, the method returns null without looking further.
     * When a range is given and there is no header-bidding entry, the method returns null.
     */
    override fun getOrNull(key: String, bidPriceRange: String?): CacheEntry? {
        var partnerExistWithEcpm: CacheEntry? = null
        adsCache[key]?.let { ads ->
            // sync block needed, because PriorityQueue is not thread safe
            synchronized(ads) {
                val currentTime = System.currentTimeMillis()
                val iterator = ads.iterator()
                // A PriorityQueue iterator walks heap order, not priority order, so "first found"
                // is not necessarily the best-priority entry.
                while (iterator.hasNext()) {
                    val queueEntry = iterator.next()

                    if (queueEntry.isExpired(currentTime)) {
                        iterator.remove()
                        continue
                    } else if (bidPriceRange != null && queueEntry.fromHeaderBiddingSdk) {
                        val eCPM = queueEntry.ad.eCPM
                        val priceRange = parsePriceRange(bidPriceRange)
                        sdkDebugLog("CustomMediationEvent", "Ad from header bidding partner exist with eCPM $eCPM and yieldGroupBidPrice is $priceRange")
                        // This amounts to eCPM at or above the range start. For a range of
                        // 1.0..2.0, an eCPM of 2.5 or 1.5 qualifies and 0.5 does not.
                        if (
                            eCPM != null &&
                            priceRange != null &&
                            (priceRange.contains(eCPM) || (eCPM >= priceRange.endInclusive))
                        ) {
                            partnerExistWithEcpm = queueEntry
                            sdkDebugLog("CustomMediationEvent", "Returned header bidding partner exist with eCPM $eCPM ")
                            // Remove this partner
                            iterator.remove()
                        }else{
                            // The lock is released and nothing is removed. Expired entries later
                            // in the queue are left in place.
                            return null
                        }
                        break
                    }
                }

                // Without a range, hand out the queue head; with one, only a header-bidding match.
                if(partnerExistWithEcpm == null && bidPriceRange == null) {
                    return if (ads.isEmpty()) {
                        null
                    } else {
                        ads.remove()
                    }
                }

            }
        }
        return partnerExistWithEcpm
    }

    /**
     * Unlike getOrNull, a non-qualifying header-bidding entry is skipped and the search continues.
     * The range is parsed once, before the lock is taken.
     */
    override fun getOrNullAdFromHeaderBidding(key: String, bidPriceRange: String?): CacheEntry? {
        val currentTime = System.currentTimeMillis()
        val priceRange = parsePriceRange(bidPriceRange)
        adsCache[key]?.let { cacheEntries ->
            synchronized(cacheEntries) {
                val iterator = cacheEntries.iterator()
                while (iterator.hasNext()) {
                    val queueEntry = iterator.next()
                    if (queueEntry.isExpired(currentTime)) {
                        sdkDebugLog("CustomMediationEvent", "Ad is expired removing it from cache")
                        iterator.remove()
                        continue
                    } else if (queueEntry.fromHeaderBiddingSdk) {
                        val eCPM = queueEntry.ad.eCPM
                        sdkDebugLog("CustomMediationEvent", "Ad from header bidding partner exist with eCPM $eCPM and yieldGroupBidPrice is $priceRange")
                        if (
                            eCPM != null &&
                            priceRange != null &&
                            (priceRange.contains(eCPM) || (eCPM >= priceRange.endInclusive))
                        ) {
                            sdkDebugLog("CustomMediationEvent", "Returned header bidding partner exist with eCPM $eCPM ")
                            // Remove this partner
                            iterator.remove()
                            return queueEntry
                        }
                    }
                }
                // Remove the queue once it is empty
                if(cacheEntries.isEmpty()){
                    adsCache.remove(key)
                }
            }
        }
        return null
    }

    /**
     * Finds or creates the queue, locks it, then checks that the map still holds that same queue.
     * If another thread removed it in between, put calls itself again so the ad lands in a live
     * queue. The result is whatever PriorityQueue.add returns.
     */
    override fun put(key: String, ad: CacheEntry): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val q = adsCache.computeIfAbsent(key) {
                PriorityQueue<CacheEntry>(priorityComparator)
            }
            synchronized(q) {
                // A queue emptied and dropped by getOrNullAdFromHeaderBidding meanwhile takes no more ads.
                if (adsCache[key] !== q) return put(key, ad)
                q.add(ad)
            }
        } else {
            // Before API 24, putIfAbsent keeps the queue that another caller put first.
            var q = adsCache[key]
            if (q == null) {
                // 15 only sets the starting capacity; the queue grows beyond it.
                q = PriorityQueue<CacheEntry>(15, priorityComparator)
                q = adsCache.putIfAbsent(key, q) ?: q
            }
            synchronized(q) {
                if (adsCache[key] !== q) return put(key, ad)
                q.add(ad)
            }
        }
    }
}
