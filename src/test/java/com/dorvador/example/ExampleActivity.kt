/*
 * Drives every placement through one Loaded listener and one Events listener per load, and starts
 * loads only after initialization completes. Full-screen ads go through a first-in, first-out
 * queue, so at most one is showing at a time. Each close or show failure frees that slot and posts
 * the next ad. results, tappable, onScreen and finished are what a driver reads to learn when
 * every placement has answered and nothing is on screen or waiting.
 */
package com.dorvador.example

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dorvador.sdk.mediation.Ad
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.AppOpenAdEventsListener
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.InitializationListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.RewardedAdEventsListener

/**
 * The app's part, through the SDK's public API only: initialize, load one ad per placement, put the inline ads
 * (banner, native, custom format) on screen and show the full-screen ones one after another. It prints what it hears.
 */
class ExampleActivity : Activity() {
    /**
     * Eleven placements, each loaded once; finished compares the size of results with the size of
     * this list, and a second answer for a placement only overwrites its key.
     */
    val placements = listOf(
        "home_banner", "level_end", "feed_native", "feed_custom", "extra_life", "bonus_round",
        "app_start", "article_unified", "direct_interstitial", "direct_native", "settings_banner"
    )
    /** Placement -> "loaded" or the error code of its failure. */
    val results = linkedMapOf<String, String>()
    /** Views a user can tap: the inline ads. */
    val tappable = mutableListOf<View>()
    /** The full-screen ad on screen now, once it has made its impression. */
    var onScreen: String? = null
        private set
    /**
     * The placement whose full-screen show has been requested and not yet closed; it is set before
     * show() runs, so it is set before any impression arrives.
     */
    private var showing: String? = null
    /**
     * Full-screen ads that loaded while another was showing, in load order, each paired with the
     * call that shows it.
     */
    private val waiting = ArrayDeque<Pair<String, () -> Unit>>()
    private lateinit var column: LinearLayout

    /**
     * True once every placement has a result and no full-screen ad is showing or queued; inline
     * ads play no part in this check.
     */
    val finished get() = results.size == placements.size && showing == null && waiting.isEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(column) })
        // Loads wait for initialization; if initialization fails, no placement loads and finished
        // never becomes true.
        DorvaDor.initializeSdk(this, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) {
                say("SDK initialized: " + adapterStatuses.joinToString { "${it.adPartnerName} ${if (it.isInitialized) "ready" else "failed"}" })
                placements.forEach(::load)
            }

            override fun onInitializationFailed(error: AdError) = say("SDK failed to initialize: ${error.code} ${error.message}")
        })
    }

    private fun load(placement: String) {
        // A single Events object is passed as the listener for every event kind, so each callback
        // is tagged with this placement whatever ad type answers.
        val events = Events(placement)
        DorvaDorAdLoader.builder()
            .withAdsListener(Loaded(placement))
            .withAdsEventsListener(events)
            .withInterstitialAdEventsListener(events)
            .withRewardedAdEventsListener(events)
            .withAppOpenAdEventsListener(events)
            .build()
            .loadAd(AdRequestConfiguration.builder(this, placement).build())
    }

    /**
     * Records each outcome in results, then either adds the inline ad to the column or queues the
     * full-screen ad.
     */
    private inner class Loaded(val placement: String) : MediationAdListener() {
        fun loaded(ad: Ad, fields: String) {
            results[placement] = "loaded"
            say("$placement: ${ad.sdk} ${ad.adType} ad loaded${ad.eCPM?.let { ", eCPM $it" } ?: ""}; $fields")
        }

        override fun onBannerAdLoaded(ad: MediationBannerAd) {
            loaded(ad, "view ${ad.view?.javaClass?.simpleName}")
            // A banner whose view is null still counts as loaded but is neither shown nor tapped.
            ad.view?.let { column.addView(it); tappable += it }
        }

        override fun onNativeAdLoaded(ad: MediationNativeAd) {
            loaded(ad, "headline '${ad.headLine}', body '${ad.body}', call to action '${ad.callToAction}', image ${ad.imageURL}")
            val headline = TextView(this@ExampleActivity).apply { text = ad.headLine }
            val body = TextView(this@ExampleActivity).apply { text = ad.body }
            val card = LinearLayout(this@ExampleActivity).apply { orientation = LinearLayout.VERTICAL; addView(headline); addView(body) }
            // The media view is added only when it has no parent, because adding a view that
            // already has a parent throws.
            ad.mediaView?.let { if (it.parent == null) card.addView(it) }
            val container = FrameLayout(this@ExampleActivity).apply { addView(card) }
            column.addView(container)
            // The container and the asset views, keyed by asset name, go to trackViews after they
            // are in the layout; the headline is also the view a tap later reaches.
            ad.trackViews(container, null, mapOf("headline" to headline, "body" to body))
            tappable += headline
        }

        override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) {
            loaded(ad, "format ${ad.getCustomFormatId()}, " + ad.getAvailableAssetNames().joinToString { "$it '${ad.getText(it)}'" })
            // This format gets no trackViews call: a tap on the headline is forwarded through
            // performClick with the asset name.
            val headline = TextView(this@ExampleActivity).apply { text = ad.getText("Headline"); setOnClickListener { ad.performClick("Headline") } }
            column.addView(headline)
            // The impression is recorded as soon as the view is added, not when it is seen.
            ad.recordImpression()
            tappable += headline
        }

        override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
            loaded(ad, "ready to show")
            // The show call is queued rather than run, so a full-screen ad that loads during
            // another's show waits for that one to close.
            showInTurn(placement) { ad.showAd(this@ExampleActivity) }
        }

        override fun onRewardedAdLoaded(ad: MediationRewardedAd) {
            loaded(ad, "ready to show")
            showInTurn(placement) { ad.showAd(this@ExampleActivity) }
        }

        override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
            loaded(ad, "ready to show")
            showInTurn(placement) { ad.showAd(this@ExampleActivity) }
        }

        override fun onFailure(adError: AdError) {
            results[placement] = adError.code.toString()
            say("$placement: no ad, error code ${adError.code} (${adError.message})")
        }
    }

    /**
     * Each load gets one instance, which serves as the events listener for every format; each
     * callback reports under its own placement.
     */
    private inner class Events(val placement: String) : AppOpenAdEventsListener, RewardedAdEventsListener {
        override fun onAdImpression() {
            // onScreen is set only when this placement is the one showing, so impressions from
            // inline ads leave it untouched.
            if (placement == showing) onScreen = placement
            say("$placement: impression")
        }
        override fun onAdClicked() = say("$placement: clicked")
        override fun onAdOpened() = say("$placement: opened")
        override fun onVideoStart() = say("$placement: video started")
        override fun onVideoComplete() = say("$placement: video complete")
        override fun onUserEarnedReward(reward: Reward) = say("$placement: reward earned, amount ${reward.amount}")
        override fun onAdClosed() = closed("closed")
        override fun onVideoClosed() = closed("video closed")
        override fun onFailure(adError: AdError) = closed("failed to show, error code ${adError.code}")

        /**
         * A close, a video close and a show failure all end the turn the same way, so a failed
         * show does not block the queue.
         */
        private fun closed(what: String) {
            say("$placement: $what")
            onScreen = null
            showing = null
            // Posted to the main looper rather than called directly, so the next ad shows only
            // after the current callback has returned.
            column.post(::showNext)
        }
    }

    /** Full-screen ads take turns: the next one shows when the one on screen closes. */
    private fun showInTurn(placement: String, show: () -> Unit) {
        // The ad is queued first and then tried: if nothing is showing it goes out at once,
        // otherwise it waits for closed().
        waiting.addLast(placement to show)
        showNext()
    }

    private fun showNext() {
        // One full-screen ad at a time; closed() clears this and then calls showNext again.
        if (showing != null) return
        // With an empty queue nothing happens and showing stays null.
        val (placement, show) = waiting.removeFirstOrNull() ?: return
        showing = placement
        show()
    }

    private fun say(line: String) = println("  $line")
}
