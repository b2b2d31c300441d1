/*
 * Serves a mediation ad request from the manager's cache, falling back to a fresh load or a
 * no-fill failure. On a cache hit, load() picks the branch for the ad's concrete type and attaches
 * a receiver that forwards events to the events listener registered for the same request
 * configuration. It then hands the ad to the caller's MediationAdListener. The top-level helpers
 * run from those receivers: click helpers only log, while impression helpers bump the ad unit's
 * view count, ask the manager to refill the cache for the configuration, and log with a click
 * flag. Because the helpers run only through a receiver, nothing they do happens unless load()
 * attached one.
 */
package com.dorvador.sdk.mediation

/**
 * Holds one request's inputs for load(). requestId tags every event logged for this request,
 * including those from the helpers, and logClicks is passed through unchanged to become the "cl"
 * value of each impression event.
 */
internal class MediationLoadContinuation(
    private val manager: DorvaDorMediationManager,
    private val placement: Placement,
    private val configuration: AdRequestConfiguration,
    private val listener: MediationAdListener,
    private val requestId: String,
    private val logClicks: Boolean,
) {
    /**
     * There are three outcomes, chosen by cache state. A hit returns through at most one loaded
     * callback or throws. A miss with no bid price range logs and starts a fresh load through the
     * manager. A miss with a range fails with no fill. Example: with yieldGroupBidPriceRange null
     * and nothing cached, the second branch runs and manager.loadAd receives this same
     * configuration and listener.
     */
    fun load() {
        // Both the placement and the request's price range go to the cache lookup. The price range
        // is also what separates the two miss branches below.
        val entry = manager.getAdOrNullFromCache(placement, configuration.yieldGroupBidPriceRange)
        val ad = entry?.ad

        // Both the entry and its ad must be present. An entry whose ad is null falls through to
        // the miss branches just as an absent entry does.
        if (entry != null && ad != null) {
            // Logged before any type check, so the dispatch event is recorded even when the checks
            // below end in the exception or in the silent return of the unified branch.
            AdLogger.logEvent(requestId = requestId, eventType = EventType.AD_CACHED_DISPATCHED, placement = configuration.placement, adunit = placement.id, eventValue = "Backfill")

            // Identifies which ad unit served this ad. It is built once and shared by every
            // impression helper, which passes it to incrementAdUnitViewCount. The tag is the name
            // of the entry's SDK enum constant.
            val adCacheMap =
                AdCacheMap(
                    adUnitId = entry.adUnitId,
                    placementId = placement.id,
                    tag = entry.ad.sdk.name,
                )

            // The type checks run in this order and each matching branch returns, so the first
            // matching type decides both the receiver and the loaded callback.
            if (ad is MediationInterstitialAd) {
                // The receiver is attached only when the manager holds an interstitial events
                // listener for this exact configuration. Without one the ad is still delivered,
                // but no click or impression is logged for it, and the view count and cache refill
                // in logInterstitialImpression never run.
                manager.listenersMap[configuration]?.interstitialAdEventsListener?.let {
                    val adListener =
                        InterstitialAdListenerReceiver(
                            eventsListener = it,
                            onAdClicked = {
                                logInterstitialClick(
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                )
                            },
                            onAdImpressed = {
                                logInterstitialImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                        )
                    // Set before the ad is handed to the caller below, so the receiver is already
                    // in place by the time the caller can act on the ad.
                    ad.mediationCallback = adListener
                }

                return listener.onInterstitialAdLoaded(ad)
            }

            if (ad is MediationBannerAd) {
                // Banner ads use the general events listener, as native, unified and custom-format
                // ads do. Interstitial, rewarded and app-open ads each have their own listener
                // slot.
                manager.listenersMap[configuration]?.adsEventsListener?.let {
                    // Setting through the property reference has the same effect as assigning
                    // ad.mediationCallback directly.
                    ad::mediationCallback.set(
                        AdListenerReceiver(
                            externalListener = it,
                            onAdClicked = {
                                logBannerClick(
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                )
                            },
                            onAdImpressed = {
                                logBannerImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                        ),
                    )
                }

                return listener.onBannerAdLoaded(ad)
            }

            if (ad is MediationNativeAd) {
                manager.listenersMap[configuration]?.adsEventsListener?.let {
                    // Native ads take their receiver through a setter method rather than a
                    // property reference.
                    ad.setMediationCallback(
                        AdListenerReceiver(
                            externalListener = it,
                            onAdClicked = {
                                logNativeAdClick(
                                    configuration,
                                    entry,
                                    ad,
                                    requestId,
                                )
                            },
                            onAdImpressed = {
                                logNativeImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                        ),
                    )
                }

                return listener.onNativeAdLoaded(ad)
            }

            if (ad is MediationRewardedAd) {
                // Rewarded ads take a third callback, onVideoClosed. The re-cache step for
                // AppLovin rewarded ads runs from that callback.
                manager.listenersMap[configuration]?.rewardedAdEventsListener?.let {
                    // With the condition in logRewardedImpression and the one in
                    // cacheRewardedAdIfApplovin, a rewarded ad's cache refill comes from the
                    // impression for non-AppLovin SDKs and from the video close for AppLovin,
                    // never from both.
                    ad::mediationCallback.set(
                        RewardedAdListenerReceiver(
                            externalListener = it,
                            onAdClicked = {
                                logRewardedClick(
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                )
                            },
                            onAdImpressed = {
                                logRewardedImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    ad = ad,
                                    configuration = configuration,
                                    entry = entry,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                            onVideoClosed = {
                                cacheRewardedAdIfApplovin(
                                    ad,
                                    manager,
                                    configuration,
                                )
                            },
                        ),
                    )
                }

                return listener.onRewardedAdLoaded(ad)
            }

            // A unified ad wraps inner ads. The banner is tried first, then native, then custom
            // format, and only the first non-null one is delivered. Example: with both bannerAd
            // and nativeAd set, the caller gets only the banner through onBannerAdLoaded and the
            // native ad is not delivered.
            if (ad is MediationUnifiedAd) {
                ad.bannerAd?.let {

                    // The receiver goes on the unified wrapper itself, while the caller receives
                    // the inner banner. Its helpers log the fixed BANNER type, since they take no
                    // ad.
                    manager.listenersMap[configuration]?.adsEventsListener?.let { externalListener ->
                        ad::mediationCallback.set(
                            AdListenerReceiver(
                                externalListener = externalListener,
                                onAdClicked = {
                                    logUnifiedBannerClick(
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                    )
                                },
                                onAdImpressed = {
                                    logUnifiedBannerImpression(
                                        manager = manager,
                                        adCacheMap = adCacheMap,
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                        logClicks,
                                    )
                                },
                            ),
                        )
                    }

                    return listener.onBannerAdLoaded(it)
                }

                ad.nativeAd?.let {

                    // The native helpers read headline and body through ad.nativeAd when the event
                    // fires, not from the inner ad captured by this let.
                    manager.listenersMap[configuration]?.adsEventsListener?.let { externalListener ->
                        ad::mediationCallback.set(
                            AdListenerReceiver(
                                externalListener = externalListener,
                                onAdClicked = {
                                    logUnifiedNativeClick(
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                        ad = ad,
                                    )
                                },
                                onAdImpressed = {
                                    logUnifiedNativeImpression(
                                        manager = manager,
                                        adCacheMap = adCacheMap,
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                        ad = ad,
                                        logClicks = logClicks,
                                    )
                                },
                            ),
                        )
                    }

                    return listener.onNativeAdLoaded(it)
                }

                // Reached only when both bannerAd and nativeAd are null.
                ad.nativeCustomFormatAd?.let {
                    manager.listenersMap[configuration]?.adsEventsListener?.let { externalListener ->
                        ad::mediationCallback.set(
                            AdListenerReceiver(
                                externalListener = externalListener,
                                onAdClicked = {
                                    logUnifiedCustomClick(
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                        ad = ad,
                                    )
                                },
                                onAdImpressed = {
                                    logUnifiedCustomImpression(
                                        manager = manager,
                                        adCacheMap = adCacheMap,
                                        configuration = configuration,
                                        entry = entry,
                                        requestId = requestId,
                                        ad = ad,
                                        logClicks = logClicks,
                                    )
                                },
                            ),
                        )
                    }

                    return listener.onNativeCustomFormatAdLoaded(it)
                }

                // A unified ad without any inner ad is left unhandled.
                return
            }

            // Custom-format ads also use the general events listener. Their helpers read text by
            // asset name through getText.
            if (ad is MediationNativeCustomFormatAd) {
                manager.listenersMap[configuration]?.adsEventsListener?.let {
                    ad::mediationCallback.set(
                        AdListenerReceiver(
                            externalListener = it,
                            onAdClicked = {
                                logNativeCustomFormatClick(
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                )
                            },
                            onAdImpressed = {
                                logNativeCustomFormatImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                        ),
                    )
                }

                return listener.onNativeCustomFormatAdLoaded(ad)
            }

            if (ad is MediationAppOpenAd) {
                // App-open ads use their own events listener, and their helpers take the SDK from
                // the ad argument rather than from the cache entry.
                manager.listenersMap[configuration]?.appOpenAdEventsListener?.let {
                    ad::mediationCallback.set(
                        AppOpenAdListenerReceiver(
                            externalListener = it,
                            onAdClicked = {
                                logAppOpenClick(
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                )
                            },
                            onAdImpressed = {
                                logAppOpenImpression(
                                    manager = manager,
                                    adCacheMap = adCacheMap,
                                    configuration = configuration,
                                    entry = entry,
                                    ad = ad,
                                    requestId = requestId,
                                    logClicks = logClicks,
                                )
                            },
                        ),
                    )
                }

                return listener.onAppOpenAdLoaded(ad)
            }

            // Reached only when the cached ad matches none of the seven type checks above. The
            // exception propagates to whoever called load() and does not go to listener.onFailure.
            throw IllegalStateException("No ad instance found")
        } else if (configuration.yieldGroupBidPriceRange == null) {
            // A cache miss with no price range is logged as AD_CACHED with a null ad type and SDK,
            // because no ad was found.
            AdLogger.logEvent(
                reqId = requestId,
                type = EventType.AD_CACHED,
                adType = null,
                placement = configuration.placement,
                adUnitId = placement.id,
                sdk = null,
                params =
                    buildMap<String, String> {
                        put("errorLog", "5")
                    },
            )
            // Falls back to a normal load with the original configuration and listener, so the
            // caller's listener gets its result from that load instead.
            manager.loadAd(
                adRequest = configuration,
                listener = listener,
            )
        } else {
            // With a price range set, a miss does not start a new load, and the caller gets error
            // code 3 right away.
            listener.onFailure(AdError(3, "No Fill"))
        }
    }
}

/**
 * Logs a click on a plain native ad with its headline and body. The cast throws ClassCastException
 * for any other ad type. The native branch of load() is the only caller shown, and it passes a
 * MediationNativeAd.
 */
private fun logNativeAdClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationNativeAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                // A null headline or body is logged as empty. `take(100)` keeps at most 100
                // characters, so a 250-character headline is logged as its first 100.
                put("headline", ad.headLine.orEmpty().take(100))
                put("body", ad.body.orEmpty().take(100))
            },
    )
}

/**
 * Runs on each impression of a cached interstitial. It bumps the view count for the serving ad
 * unit, asks the manager to refill the cache for this configuration, and then logs the impression.
 * Because the count and refill come first, they have already happened if the log call throws.
 */
private fun logInterstitialImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = (ad as MediationInterstitialAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                // The flag comes from the constructor's logClicks: true is logged as "1" and false
                // as "0".
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Click events for interstitials carry no params. The cast supplies the interstitial's own ad type
 * for the log.
 */
private fun logInterstitialClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationInterstitialAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
    )
}

/**
 * Text is read by asset name. toString() turns whatever getText returns into a string, and
 * take(100) keeps at most its first 100 characters.
 */
private fun logNativeCustomFormatClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationNativeCustomFormatAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", ad.getText("Headline").toString().take(100))
                put("body", ad.getText("Body").toString().take(100))
            },
    )
}

/**
 * Follows the same order as the interstitial impression helper: view count, cache refill, then the
 * event with the click flag.
 */
private fun logBannerImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = (ad as MediationBannerAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Like the interstitial click, a banner click logs no params. The cast throws for any non-banner
 * ad.
 */
private fun logBannerClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationBannerAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
    )
}

/**
 * Logs headline and body, each capped at 100 characters, along with the click flag, after the
 * shared view count and refill steps.
 */
private fun logNativeCustomFormatImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = (ad as MediationNativeCustomFormatAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", ad.getText("Headline").toString().take(100))
                put("body", ad.getText("Body").toString().take(100))
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Follows the shared impression order. A null headline or body is logged as empty, as in
 * logNativeAdClick.
 */
private fun logNativeImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = (ad as MediationNativeAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", ad.headLine.orEmpty().take(100))
                put("body", ad.body.orEmpty().take(100))
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Rewarded clicks log no params and take the ad type from the rewarded ad.
 */
private fun logRewardedClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationRewardedAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
    )
}

/**
 * The SDK logged comes from the ad argument rather than from entry.ad. When called from load()
 * both refer to the same object, because load() took ad from entry.ad.
 */
private fun logAppOpenImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = (ad as MediationAppOpenAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = ad.sdk,
        params =
            buildMap<String, String> {
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Uses the same SDK source as logAppOpenImpression.
 */
private fun logAppOpenClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    ad: Ad,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = (ad as MediationAppOpenAd).adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = ad.sdk,
    )
}

/**
 * NATIVE_CUSTOM is logged as a fixed value rather than read from the ad. The text comes from the
 * wrapper's inner custom-format ad, read when the click fires.
 */
private fun logUnifiedCustomClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    ad: Ad,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = AdType.NATIVE_CUSTOM,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", (ad as MediationUnifiedAd).nativeCustomFormatAd?.getText("Headline").toString().take(100))
                put("body", ad.nativeCustomFormatAd?.getText("Body").toString().take(100))
            },
    )
}

/**
 * Follows the shared impression order: view count, cache refill, then the event. The cast to
 * MediationUnifiedAd throws for any other ad type.
 */
private fun logUnifiedCustomImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    ad: Ad,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = AdType.NATIVE_CUSTOM,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", (ad as MediationUnifiedAd).nativeCustomFormatAd?.getText("Headline").toString().take(100))
                put("body", ad.nativeCustomFormatAd?.getText("Body").toString().take(100))
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * The view count is always bumped, while the cache refill depends on the SDK.
 */
private fun logRewardedImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    ad: Ad,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    // AppLovin rewarded ads are re-cached from a separate callback instead.
    if ((ad as MediationRewardedAd).sdk != SDK.APPLOVIN) {
        manager.cacheAdAfterAdImpression(configuration)
    }
    // ad.adType needs no cast here, because the cast in the condition above smart-casts the ad
    // parameter for the rest of the function.
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = ad.adType,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Runs from onVideoClosed and does nothing unless the SDK is AppLovin. It is the counterpart
 * of the check in logRewardedImpression. Both casts throw ClassCastException for a non-rewarded
 * ad.
 */
internal fun cacheRewardedAdIfApplovin(
    ad: Ad,
    manager: DorvaDorMediationManager,
    configuration: AdRequestConfiguration,
) {
    if ((ad as MediationRewardedAd).sdk == SDK.APPLOVIN) {
        manager.cacheAdAfterAdImpression(
            adRequest = configuration,
        )
    }
}

/**
 * Takes no ad, since the banner type is fixed and no text is logged.
 */
private fun logUnifiedBannerClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = AdType.BANNER,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
    )
}

/**
 * Follows the shared impression order with the fixed BANNER type. It takes no ad, so the cache
 * entry supplies the SDK.
 */
private fun logUnifiedBannerImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = AdType.BANNER,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("cl", if (logClicks) "1" else "0")
            },
    )
}

/**
 * Logs a fixed NATIVE type and, unlike logNativeAdClick, reads the native fields through the
 * unified wrapper.
 */
private fun logUnifiedNativeClick(
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    ad: Ad,
) {
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_CLICKED,
        adType = AdType.NATIVE,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                // A missing inner native ad, headline or body is logged as empty. This callback is
                // attached only in the branch where the native ad was non-null at load time.
                put("headline", (ad as MediationUnifiedAd).nativeAd?.headLine.orEmpty().take(100))
                put("body", ad.nativeAd?.body.orEmpty().take(100))
            },
    )
}

/**
 * Same view count, re-cache and log order as the other impression loggers. The headline and body
 * are capped at 100 characters, and a missing one is logged as empty.
 */
private fun logUnifiedNativeImpression(
    manager: DorvaDorMediationManager,
    adCacheMap: AdCacheMap,
    configuration: AdRequestConfiguration,
    entry: CacheEntry,
    requestId: String,
    ad: Ad,
    logClicks: Boolean,
) {
    manager.incrementAdUnitViewCount(adCacheMap)
    manager.cacheAdAfterAdImpression(configuration)
    AdLogger.logEvent(
        reqId = requestId,
        type = EventType.AD_IMPRESSION,
        adType = AdType.NATIVE,
        placement = configuration.placement,
        adUnitId = entry.adUnitId,
        sdk = entry.ad.sdk,
        params =
            buildMap<String, String> {
                put("headline", (ad as MediationUnifiedAd).nativeAd?.headLine.orEmpty().take(100))
                put("body", ad.nativeAd?.body.orEmpty().take(100))
                put("cl", if (logClicks) "1" else "0")
            },
    )
}
