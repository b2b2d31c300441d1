/*
 * Loads every ad format through DorvaDor from stocked Google Mobile Ads creatives and checks what
 * reaches the app: the loaded callback, the type and assets of the ad, and the order of events
 * recorded while it is shown, clicked and closed. Each test stocks the ad unit of a placement via
 * load before loading it. Most tests repeat the steps for a GAM and an AdMob placement so both
 * adapters must answer alike. Full-screen ads are shown on the activity built in setUp and driven
 * by showClickClose.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.Creative.Format
import com.google.android.gms.ads.StandInInventory
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each format loads through DorvaDorAdLoader from GAM and, where its adapter serves it, AdMob (config-load.json). */
@RunWith(RobolectricTestRunner::class)
class LoadFormatsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        Loads.start("/config-load.json")
        // setup() takes the activity through create, start and resume, so full-screen ads can be
        // shown on it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The placement's ad unit in config-load.json, e.g. gam_banner -> /gam/banner. */
    private fun unit(placement: String) = "/" + placement.replace('_', '/')

    private fun load(placement: String, format: Format, events: Events = Events(), fill: Creative.() -> Unit = {}): Loaded {
        // Each creative is priced at 1,000,000 micros, that is 1.0. fill runs afterwards, so a
        // test can add assets or override the price.
        Loads.put(unit(placement), format) { valueMicros = 1_000_000; fill() }
        return Loads.load(placement, events)
    }

    /** Shows a full-screen ad, then the user clicks and closes it; returns what the events listener heard. */
    private fun showClickClose(events: Events, show: () -> Unit): List<String> {
        show()
        // Clicking and dismissing act on the shown ad, so the test waits for its impression first.
        TestHost.idleUntil { "impression" in events.seen }
        StandInInventory.clickShownAd()
        StandInInventory.dismissShownAd()
        // Interstitials and app-open ads end with close, rewarded ones with complete, so either
        // ends the wait.
        TestHost.idleUntil { "close" in events.seen || "complete" in events.seen }
        return events.seen
    }

    @Test
    fun bannerHasItsViewAndReportsImpressionAndClick() {
        for (placement in listOf("gam_banner", "admob_banner")) {
            val events = Events()
            val loaded = load(placement, Format.BANNER, events)
            assertEquals(placement, "banner", loaded.callback)
            val view = (loaded.ad as MediationBannerAd).view as AdManagerAdView
            assertEquals(unit(placement), view.adUnitId)
            // Recording an impression and then clicking must yield exactly those two events, in
            // that order.
            assertEquals(320, view.adSize!!.width)
            view.recordManualImpression()
            view.performClick()
            assertEquals(placement, listOf("impression", "click"), events.seen)
        }
    }

    @Test
    fun interstitialShowsAndReportsItsEvents() {
        for (placement in listOf("gam_inter", "admob_inter")) {
            val events = Events()
            val ad = load(placement, Format.INTERSTITIAL, events).ad as MediationInterstitialAd
            // Events follow the show: open and impression, then the click and close that
            // showClickClose makes.
            assertEquals(listOf("open", "impression", "click", "close"), showClickClose(events) { ad.showAd(activity) })
        }
    }

    @Test
    fun nativeAdCarriesTheCreativeAndTrackViewsRegistersTheViews() {
        for (placement in listOf("gam_native", "admob_native")) {
            val events = Events()
            val ad = load(placement, Format.NATIVE, events) {
                headline = "Fresh $placement"; body = "Body"; callToAction = "Install"
                iconUri = "http://ads.test/icon.png"; imageUris += "http://ads.test/image.png"
            }.ad as MediationNativeAd
            // The icon maps to logo and the single image to imageURL.
            assertEquals(listOf("Fresh $placement", "Body", "Install", "http://ads.test/icon.png", "http://ads.test/image.png"),
                listOf(ad.headLine, ad.body, ad.callToAction, ad.logo, ad.imageURL))
            val headline = TextView(activity)
            val container = FrameLayout(activity).apply { addView(LinearLayout(activity).apply { addView(headline) }) }
            // trackViews fills the given headline view from the ad, as the next assertion shows.
            ad.trackViews(container, null, mapOf("headline" to headline))
            assertEquals("Fresh $placement", headline.text.toString())
            // The container goes on screen before the click, and both impression and click are
            // expected afterwards.
            activity.setContentView(container)
            headline.performClick()
            assertEquals(placement, listOf("impression", "click"), events.seen)
        }
    }

    @Test
    fun nativeAdWithoutBodyLogsItsEventsAndItsViewsMayBeTrackedAgain() {
        // GAM's first ad is loaded fresh, its second served from the cache the first load refilled; AdMob's is fresh
        for (placement in listOf("gam_native_bare", "gam_native_bare", "admob_native_bare")) {
            val events = Events()
            val ad = load(placement, Format.NATIVE, events) { headline = "No body" }.ad as MediationNativeAd
            val headline = TextView(activity)
            val container = FrameLayout(activity).apply { addView(LinearLayout(activity).apply { addView(headline) }) }
            // Tracking the same views twice must neither duplicate the events nor add a child to
            // the container.
            ad.trackViews(container, null, mapOf("headline" to headline))
            ad.trackViews(container, null, mapOf("headline" to headline))
            activity.setContentView(container)
            headline.performClick()
            assertEquals(placement, listOf("impression", "click"), events.seen)
            assertEquals(1, container.childCount)
            // Waits for the refill, so the next gam_native_bare iteration is served from the
            // cache.
            TestHost.idleUntil { AdsCache.exists(placement) }
        }
    }

    @Test
    fun nativeCustomFormatAdGivesItsAssetsAndEvents() {
        val events = Events()
        val ad = load("gam_custom", Format.CUSTOM_FORMAT, events) {
            // The custom format id and the named text assets are what getText reads back.
            customFormatId = "10001"; textAssets["Headline"] = "Custom headline"
        }.ad as MediationNativeCustomFormatAd
        assertEquals("Custom headline", ad.getText("Headline"))
        ad.recordImpression()
        ad.performClick("Headline")
        assertEquals(listOf("impression", "click"), events.seen)
    }

    @Test
    fun rewardedAdShowsAndGrantsItsReward() {
        for (placement in listOf("gam_rewarded", "admob_rewarded")) {
            val events = Events()
            val ad = load(placement, Format.REWARDED, events) { rewardAmount = 5 }.ad as MediationRewardedAd
            // The reward event follows the click and carries the amount set on the creative;
            // closed comes before complete.
            assertEquals(listOf("start", "impression", "click", "reward 5", "closed", "complete"),
                showClickClose(events) { ad.showAd(activity) })
        }
    }

    @Test
    fun rewardedInterstitialAdShowsAndGrantsItsReward() {
        for (placement in listOf("gam_rinter", "admob_rinter")) {
            val events = Events()
            val loaded = load(placement, Format.REWARDED_INTERSTITIAL, events) { rewardAmount = 3 }
            // A rewarded interstitial keeps its own ad type yet is shown through
            // MediationRewardedAd.
            assertEquals(AdType.REWARDED_INTERSTITIAL, loaded.ad!!.adType)
            assertEquals(listOf("start", "impression", "click", "reward 3", "closed", "complete"),
                showClickClose(events) { (loaded.ad as MediationRewardedAd).showAd(activity) })
        }
    }

    @Test
    fun rewardedAdsClosedBeforeTheRewardReportNoCompletion() {
        for ((placement, format) in listOf("gam_rewarded_early" to Format.REWARDED, "admob_rewarded_early" to Format.REWARDED,
                "gam_rinter_early" to Format.REWARDED_INTERSTITIAL, "admob_rinter_early" to Format.REWARDED_INTERSTITIAL)) {
            val events = Events()
            val ad = load(placement, format, events).ad as MediationRewardedAd
            ad.showAd(activity)
            TestHost.idleUntil { "impression" in events.seen }
            // Closing before the reward leaves only start, impression and closed, with no reward
            // and no complete.
            StandInInventory.closeShownAdEarly()
            TestHost.idleUntil { "closed" in events.seen }
            assertEquals(placement, listOf("start", "impression", "closed"), events.seen)
        }
    }

    @Test
    fun appOpenAdsShowAndReportTheirEvents() {
        val cases = listOf(Triple("gam_appopen", Format.APP_OPEN, AdType.APP_OPEN),
            Triple("admob_appopen", Format.APP_OPEN, AdType.APP_OPEN), Triple("gam_aoi", Format.INTERSTITIAL, AdType.UNIFIED_AOI))
        for ((placement, format, adType) in cases) {
            val events = Events()
            val loaded = load(placement, format, events)
            assertEquals(placement, "appOpen", loaded.callback)
            assertEquals(adType, loaded.ad!!.adType)
            assertEquals(listOf("open", "impression", "click", "close"),
                showClickClose(events) { (loaded.ad as MediationAppOpenAd).showAd(activity) })
        }
    }

    @Test
    fun deprecatedAppOpenCallsLoadAndShow() {
        Loads.put("/legacy/appopen", Format.APP_OPEN)
        val events = Events()
        val request = AdRequestConfiguration.builder(TestHost.context, "legacy_appopen").build()
        @Suppress("DEPRECATION")
        DorvaDor.loadAppOpenAd(activity, request, events)
        @Suppress("DEPRECATION")
        TestHost.idleUntil { if (events.seen.isEmpty()) DorvaDor.showAdIfAvailable(activity, request, events); "impression" in events.seen }
        StandInInventory.dismissShownAd()
        // No click is made here, so only open, impression and close are heard.
        assertEquals(listOf("open", "impression", "close"), events.seen)
    }

    @Test
    fun unifiedAdAnswersAsTheFormatServed() {
        // Unified placements are stocked with different formats, and each answers as the format it
        // got; the banner here is 300 wide.
        val banner = load("gam_unified_banner", Format.BANNER)
        assertEquals(300, ((banner.ad as MediationBannerAd).view as AdManagerAdView).adSize!!.width)
        val native = load("gam_unified_native", Format.NATIVE) { headline = "Unified headline" }
        assertEquals("Unified headline", (native.ad as MediationNativeAd).headLine)
        val custom = load("gam_unified_custom", Format.CUSTOM_FORMAT) { customFormatId = "10002"; textAssets["Title"] = "Unified title" }
        assertEquals("Unified title", (custom.ad as MediationNativeCustomFormatAd).getText("Title"))
    }
}
