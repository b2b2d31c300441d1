/*
 * Tests AdsCache's rules for ordering, expiry and price ranges, using CacheEntry objects built
 * around a minimal banner Ad. Each test writes under its own placement key.
 */
package com.dorvador.sdk.mediation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsCacheRulesTest {

    /**
     * The entry helper takes adTypePriority first while CacheEntry takes sdkPriority first. The
     * timestamp is now minus ageMs and ttl is 60 s, so ageMs 60_000 gives an entry already at its
     * ttl.
     */
    private fun entry(adTypePriority: Double, sdkPriority: Double, eCPM: Double? = null, hb: Boolean = false, ageMs: Long = 0) =
        CacheEntry(sdkPriority, adTypePriority, object : Ad {
            override val adType = AdType.BANNER
            override val sdk = SDK.GAM
            override val ttl = 60_000L
            override val eCPM = eCPM
            override fun destroy() {}
        }, System.currentTimeMillis() - ageMs, "unit", fromHeaderBiddingSdk = hb)

    @Test
    fun entriesComeOutByAdTypeThenSdkPriority() {
        val entries = listOf(entry(2.0, 1.0), entry(1.0, 2.0), entry(1.0, 1.0))
        entries.forEach { AdsCache.put("priority", it) }
        // Lower values come out first: adTypePriority 1.0 goes before 2.0, and between the two 1.0
        // entries sdkPriority 1.0 goes before 2.0, giving entries[2], entries[1], entries[0]. Each
        // get removes what it returns.
        assertEquals(listOf(entries[2], entries[1], entries[0]), List(3) { AdsCache.getOrNull("priority", null) })
        assertNull(AdsCache.getOrNull("priority", null))
    }

    @Test
    fun entryPastItsTtlIsDroppedNotServed() {
        val fresh = entry(2.0, 1.0)
        AdsCache.put("ttl", entry(1.0, 1.0, ageMs = 60_000))
        AdsCache.put("ttl", fresh)
        assertSame(fresh, AdsCache.getOrNull("ttl", null))
        // The stale entry sat at the head because of its lower adTypePriority; it was dropped on
        // the way to fresh, so nothing is left.
        assertEquals(false, AdsCache.exists("ttl"))
    }

    @Test
    fun aPriceRangeGetsOnlyHeaderBiddingEntriesInOrAboveIt() {
        val plain = entry(1.0, 1.0, eCPM = 9.0)
        AdsCache.put("range", plain)
        // A range admits only header-bidding entries whose eCPM is at least the range's low end.
        // 0.5 misses 1.0-2.0 but fits 0.4-0.6, and 3.0 passes 1.0-2.0 though it is above the top.
        assertNull("no header-bidding entry", AdsCache.getOrNull("range", "1.0-2.0"))
        val below = entry(2.0, 1.0, eCPM = 0.5, hb = true)
        AdsCache.put("range", below)
        assertNull("bid below the range", AdsCache.getOrNull("range", "1.0-2.0"))
        assertSame("in the range", below, AdsCache.getOrNull("range", "0.4-0.6"))
        val above = entry(2.0, 1.0, eCPM = 3.0, hb = true)
        AdsCache.put("range", above)
        assertSame("above the range", above, AdsCache.getOrNull("range", "1.0-2.0"))
        // below and above were taken by the earlier gets, so only plain is left to serve a request
        // without a range.
        assertSame("without a range, the head", plain, AdsCache.getOrNull("range", null))
    }

    @Test
    fun parsePriceRangeReadsTwoAscendingNumbers() {
        // Spaces around the numbers are allowed and 3 reads as 3.0; a descending pair, a
        // non-number or a blank gives null.
        assertEquals(1.5..3.0, parsePriceRange("1.5 - 3"))
        assertNull(parsePriceRange("3-1.5"))
        assertNull(parsePriceRange("abc-2"))
        assertNull(parsePriceRange(" "))
    }
}
