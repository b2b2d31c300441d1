/*
 * Mediates ad loading across partner SDK adapters. initializeSdk fetches the remote configuration,
 * starts every enabled partner and keeps only the successful ones in adapterMap; after that,
 * loads, caching and preloads run each placement's request configurations in ascending priority.
 * For each configuration, loadAdsAsync turns the adapters into Deferred tasks. A task is a cache
 * hit, an already-exists failure, a header bidding group, or a real partner load that bridges the
 * adapter's callback into a continuation resolving to AdSuccess or AdFailure. An experiment
 * decides whether those tasks race in parallel or start lazily and are awaited one at a time.
 * Successes are written to AdsCache, and the loaders here serve listeners by reading back from
 * that cache. Every coroutine started here runs on the main dispatcher inside this manager's own
 * job, and callers can wait for initialization and preloading through ensureSdkIsInitialized and
 * ensurePreloadJobCompleted.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.Analytics
import com.dorvador.sdk.mediation.analytics.AnalyticsFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.experiments.AdRequestStrategy
import com.dorvador.sdk.mediation.experiments.ExperimentManagerFactory
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperiment
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import com.dorvador.sdk.mediation.gam.GAMAdapter
import com.dorvador.sdk.mediation.gam.targeting.TargetingEngine
import com.dorvador.sdk.mediation.util.sdkDebugLog
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Owns one coroutine scope for all mediation work and keeps its own adapterMap and jobs, so two
 * managers initialize and track partners separately even though both read and write the shared
 * AdsCache object. The constructor's Context, RemoteConfiguration and AdConfigurationProvider feed
 * config fetching, the lazily built helpers and each load's adapter configuration.
 */
class DorvaDorMediationManager (
    internal val context: Context,
    private val remoteConfiguration: RemoteConfiguration,
    private val adConfigurationProvider: AdConfigurationProvider,
) : CoroutineScope {

    /**
     * Holds the most recent app-open ad delivered to the listener built in the public
     * loadAppOpenAd; showAdIfAvailable reads it, and it stays null until such a load succeeds.
     */
    private var appOpenAd: MediationAppOpenAd? = null

    /**
     * Public and mutable; initializeSdkSuspend only ever sets it to true, and it passes its own
     * parameter, not this field, into each partner's MediationConfiguration.
     */
    var fromCustomAdapter = false
    /**
     * Parent job of every coroutine this manager launches, load tasks included; it has no parent
     * itself, so cancelling a caller's coroutine does not cancel work started here.
     */
    private val job: CompletableJob = Job()
    /**
     * Because the manager is its own CoroutineScope, every launch and async inside its members
     * runs on the main thread as a child of job rather than of the calling coroutine.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * Set by the first initializeSdk call and never cleared in this class; ensureSdkIsInitialized
     * joins it while it is active.
     */
    private var initJob: Job? = null

    /**
     * Replaced by each preloadAd call and joined by ensurePreloadJobCompleted.
     */
    private var preloadAdJob: Job? = null


    /**
     * Partner adapters keyed by SDK. Only initialization fills it, and only for partners whose
     * init reported success; loadAdsAsync makes no task for an adapter name absent here. The value
     * type is nullable, but a null adapter always ends with a failed status and is never stored.
     */
    private val adapterMap: MutableMap<SDK, Adapter?> by lazy {
        mutableMapOf()
    }

    /**
     * Read from the provider on first access and kept for the manager's lifetime. If anything
     * touches it before fetchConfig finishes, every later read sees the value from that earlier
     * moment.
     */
    internal val adConfiguration: AdConfiguration? by lazy {
        adConfigurationProvider.getAdConfiguration()
    }

    /**
     * Built on first use; initializeSdk hands it with analytics to AdLogger.initialize, and
     * fetchConfig uses it to build the INIT_CONFIG event.
     */
    private val analyticsHelper: AnalyticsHelper by lazy {
        AnalyticsHelper(context, AdIdentifierHelper(context))
    }
    /**
     * Supplies the targeting map read each time a load's MediationAdConfiguration is built;
     * loadAdsForPlacement writes the chosen request strategy into it under the key ACT before
     * loading.
     */
    private val targetingEngine: TargetingEngine by lazy {
        TargetingEngine(context, adConfigurationProvider)
    }

    /**
     * Created through AnalyticsFactory on first use; fetchConfig logs to it directly, while other
     * events go through AdLogger once initializeSdk has handed it over.
     */
    private val analytics: Analytics by lazy {
        AnalyticsFactory.create(context, adConfigurationProvider)
    }

    /**
     * Listener wrappers keyed by request configuration; setListener overwrites an entry whose key
     * is equal, so the key type's equality decides whether two requests share one slot.
     */
    internal val listenersMap : MutableMap<AdRequestConfiguration, AdListenersWrapper> = mutableMapOf()
     /**
      * Groups top ad unit ids by placement for the preload experiment and counts ad unit views;
      * preloadAds and incrementViewCountSuspend are its users here.
      */
     internal val preloadAdInitExperiment : PreloadAdInitExperiment by lazy {
         PreloadAdInitExperimentImpl(context)
     }


    internal val mutex : Mutex by lazy { Mutex() }
    internal val cacheAdMutex : Mutex by lazy { Mutex() }

    /**
     * Waits for the first completed ad result from a list of ad loading tasks
     * and triggers the callback on success.
     */
    internal suspend fun awaitHighestPriorityAdResult(
        placement: Placement,
        tasksList: List<Deferred<AdResult<CacheEntry>>>,
        callback: suspend (AdSuccess<CacheEntry>) -> Unit
    ) {

        // With no tasks there is nothing to select from, so the method returns at once and the
        // callback never runs; loadAdsAsync returns an empty list when no adapter produced a task.
        if (tasksList.isEmpty()) {
            return
        }

        select<Unit> {
            // Each task registers one onAwait clause; select runs the body of whichever task
            // completes first and then returns, leaving the other tasks running. If the first task
            // to finish is an AdFailure, select still ends and no callback is made for this list.
            // A task that completed with an exception makes select rethrow it.
            tasksList.forEachIndexed { index, task ->
                task.onAwait { adResult ->
                    val adSuccess: AdSuccess<CacheEntry>?
                    if (adResult is AdSuccess<CacheEntry>){
                        adSuccess = adResult
                    } else {
                        adSuccess = null
                    }
                    // Checked after the winning result arrives, so it sees entries written before
                    // this round; the caller writes this round's successes into the cache only
                    // after select returns.
                    val isAdAlreadyCached = doesAdExistsInCache(placement)

                    if (adResult is AdSuccess<*>) {

                        // don't override cached ad from an SDK with equal or higher priority.
                        if(isAdAlreadyCached && (tasksList.indexOf(task) >= index)){
                            return@onAwait
                        }

                        adSuccess?.let {
                            callback(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Use this method to cache/preload ads and ads object will be ready at the time banner or interstitial ads are requested
     * @param adRequest AdRequestConfiguration
     * @param adsCacheEventListener AdsCacheEventListener
     */
    internal suspend fun cacheAd(adRequest: AdRequestConfiguration, adsCacheEventListener: AdsCacheEventListener? = null) {
        // One ULID per call; every log event and every adapter load in this caching pass carries
        // it.
        val reqId = ULID.generate()

        // sending Ad request event
        AdLogger.logEvent(
            requestId = reqId,
            eventType = EventType.AD_REQUEST_BACKFILL,
            placement = adRequest.placement
        )
        // Without a configuration nothing can be loaded. The failure log and AdError code 1 reach
        // only a caller that passed a listener; without one, the method returns after logging only
        // the request event.
        val adConfig = adConfiguration ?: run {
            adsCacheEventListener?.let {
                val error = AdError(1, "Config not found")
                AdLogger.logEvent(
                    requestId = reqId,
                    eventType = EventType.AD_REQUEST_BACKFILL,
                    placement = adRequest.placement,
                    errorDescription = mapOf("errorLog" to "1")
                )
                adsCacheEventListener.onFailure(error)
            }
            return
        }

        // An id absent from config.placements ends the call the same way, with AdError code 2 and
        // errorLog 2 only when a listener is present.
        val placementConfig = adConfig.findPlacementById(adRequest.placement) ?: run {
            adsCacheEventListener?.let {
                val error = AdError(2, "Placement not found")
                AdLogger.logEvent(
                    requestId = reqId,
                    eventType = EventType.AD_REQUEST_BACKFILL,
                    placement = adRequest.placement,
                    errorDescription = mapOf("errorLog" to "2")
                )
                adsCacheEventListener.onFailure(error)
            }
            return
        }

        // The resolved Placement, not the request's placement string, goes on to the loaders and
        // supplies the cache key.
        cacheAdsForPlacement(adRequest, adsCacheEventListener, placementConfig, reqId)
    }

    /**
     * Caches a new ad for the request in background when backfill on ad impression is enabled.
     */
    internal fun cacheAdAfterAdImpression(adRequest: AdRequestConfiguration) {
        // Runs only when the configuration has loaded and its flag is true, as a fire-and-forget
        // coroutine in the manager's scope. loadAdsForPlacement covers the opposite setting by
        // caching right after the load.
        adConfiguration?.takeIf { it.config.enableBackfillAdRequestOnAdImpression }?.let {
            launch {
                cacheAd(adRequest)
            }
        }
    }


    /**
     * create and cache ad with the help of waterfall.
     * @param placement insert placement
     * @param reqId UniqueId for each Ad request
     */
    internal suspend fun cacheAdForPlacementParallel(
        adRequest: AdRequestConfiguration,
        placement: Placement,
        reqId: String
    ) {
        // Request configurations run in ascending priority, one after another. With priorities 2.0
        // and 1.0, the 1.0 group loads first, and the 2.0 group starts only after every 1.0 task
        // has finished. Every group runs, even when an earlier one already cached an ad.
        placement.requestConfigurations.sortedBy { it.priority }.forEach { requestConfig ->

            val tasks = loadAdsAsync(
                sdkAdapters = requestConfig.sdkAdapters,
                adType = requestConfig.adType,
                adTypePriority = requestConfig.priority,
                placement = placement,
                reqId = reqId,
                adRequest = adRequest,
                headerBiddingAdapters = requestConfig.headerBiddingAdapters
            )
            // awaitAll waits for every task of this group; if one completes with an exception,
            // awaitAll throws it and the remaining groups are not loaded.
            val taskItems = tasks.awaitAll()
            taskItems.filterIsInstance<AdSuccess<*>>().forEach {
                // The cast holds because every task from loadAdsAsync is typed
                // AdResult<CacheEntry>.
                val entry = it.data as CacheEntry
                AdsCache.put(placement.id, entry)
            }
        }
    }

    /**
     * Sequentially loads and caches ads for a given placement, stopping at the
     * first request configuration that yields an ad.
     */
    internal suspend fun cacheAdForPlacementSequential(
        adRequest: AdRequestConfiguration,
        placement: Placement,
        reqId: String
    ) {
        // Set by the first successful load; from then on every later configuration is skipped.
        var isAdCached = false
        placement.requestConfigurations
            .sortedBy { it.priority }
            .forEach { requestConfig ->
                if (isAdCached) {
                    return@forEach // skip further configurations if already cached
                }
                // LAZY start means no adapter call happens until its task is awaited below, so
                // adapters are tried one by one in the order loadAdsAsync returns them. Tasks made
                // with plain async inside loadAdsAsync start at once regardless: cache hits,
                // already-exists failures and the header bidding wrapper.
                val tasks = loadAdsAsync(
                    requestConfig.sdkAdapters,
                    requestConfig.adType,
                    requestConfig.priority,
                    placement,
                    reqId,
                    adRequest,
                    asyncStartMode = CoroutineStart.LAZY,
                    headerBiddingAdapters = requestConfig.headerBiddingAdapters
                )

                // Tasks after the first success are never awaited, so their lazy loads never
                // begin.
                for (task in tasks.toMutableList()) {
                    val result = task.await()
                    if (result is AdSuccess<*>){
                        val ad = result.data as CacheEntry
                        AdsCache.put(placement.id, ad)
                        isAdCached = true
                        break
                    }
                }
            }
    }

    /**
     * Runs the strategy chosen for the placement, then reports by looking at the cache as a whole.
     * onAdCached fires whenever AdsCache holds an entry for the placement id, even one left by an
     * earlier request, and code 7 is reported only when it holds none. Both outcomes log
     * AD_CACHED; only the failure carries errorLog 4.
     */
    internal suspend fun cacheAdsForPlacement(
        adRequest: AdRequestConfiguration,
        adsCacheEventListener: AdsCacheEventListener?,
        placement: Placement,
        reqId: String
    ) {
        val adRequestStrategy = getAdRequestStrategy(placement, adRequest)
        // Anything other than SEQUENTIAL, including the PARALLEL fallback, takes the parallel
        // path.
        if (adRequestStrategy == AdRequestStrategy.SEQUENTIAL) {
            cacheAdForPlacementSequential(adRequest, placement, reqId)
        } else {
            cacheAdForPlacementParallel(adRequest, placement, reqId)
        }

        if (doesAdExistsInCache(placement)) {
            adsCacheEventListener?.onAdCached()
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_CACHED,
                placement = adRequest.placement,
                adunit = placement.id
            )
        } else {
            val error = AdError(7, "Caching onFailure()")
            adsCacheEventListener?.onFailure(error)
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_CACHED,
                placement = adRequest.placement,
                adunit = placement.id,
                errorDescription = mapOf("errorLog" to "4")
            )
        }
    }


    /**
     * Picks the load callback class for an ad type; the reified T only fixes the return type of
     * the unchecked cast. Each class receives the continuation to resume, adPartnerPriority before
     * priority, the adapter configuration, the request and this manager. BANNER, VIDEO and any
     * other type without its own branch fall through to CreateAdLoadCallback, the only class also
     * given the adType.
     */
    internal inline fun <reified T : Ad> createAdLoadCallback(
        mediationAdConfig: MediationAdConfiguration,
        continuation: CancellableContinuation<AdResult<CacheEntry>>,
        adRequest: AdRequestConfiguration,
        priority: Double,
        adPartnerPriority: Double,
        adType: AdType,
    ): MediationAdLoadCallback<T, MediationCallback> {
        // Each ad type has its own callback class; they all resume with AdSuccess or AdFailure.
        @Suppress("UNCHECKED_CAST")
        return when (adType) {
            AdType.INTERSTITIAL -> LoadInterstitialAdCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.NATIVE -> LoadNativeAdCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.NATIVE_CUSTOM -> LoadNativeCustomFormatAdCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.REWARDED -> LoadRewardedAdCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.REWARDED_INTERSTITIAL -> RewardedInterstitialLoadCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.UNIFIED -> UnifiedLoadCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.APP_OPEN -> LoadAppOpenAdCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            AdType.UNIFIED_AOI -> UnifiedAoiLoadCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, this)
            else -> CreateAdLoadCallback(continuation, adPartnerPriority, priority, mediationAdConfig, adRequest, adType, this)
        } as MediationAdLoadCallback<T, MediationCallback>
    }

    /**
     * Dispatches an ad loaded event from the ads cache.
     * Retrieves the cached ad for the placement and forwards it to the listener.
     */
    internal suspend fun dispatchAdLoadedEventFromAdsCache(
        reqId: String,
        placement: Placement,
        listener: MediationAdListener,
        adRequest: AdRequestConfiguration,
        fromCache: Boolean = false
    ): Ad? {
        // Switches to the main thread, so listener callbacks run there whatever dispatcher the
        // caller uses.
        return withContext(Dispatchers.Main) {
            // The lookup passes the request's yieldGroupBidPriceRange to AdsCache along with the
            // placement id. When it returns null, the listener is not called, nothing is logged,
            // and null tells the caller that no ad was dispatched.
            val cachedAd = getAdOrNullFromCache(placement, adRequest.yieldGroupBidPriceRange)?.ad ?: return@withContext null
            listener.dispatchAdLoadedEvent(cachedAd)
            // eventValue separates a backfill dispatch (fromCache true) from an ordinary one;
            // every caller in this class leaves fromCache false, so they log Dispatch.
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_CACHED_DISPATCHED,
                placement = adRequest.placement,
                adunit = placement.id,
                eventValue = if (fromCache) "Backfill" else "Dispatch"
            )
            cachedAd
        }
    }

    /** What a load answers when the cache already holds this SDK's ad for the ad unit. */
    private val adFailedToLoadForPlacement: AdResult<CacheEntry> = AdFailure(AdError(1, "Ad alredy exist"))

    /**
     * Checks by placement id alone, with no price range, unlike getAdOrNullFromCache.
     */
    internal fun doesAdExistsInCache(placement: Placement): Boolean {
        return AdsCache.exists(placement.id)
    }

    internal suspend fun ensurePreloadJobCompleted() {
        // Returns at once when no preload was started or the job has already finished. The job
        // stored last ends after every earlier one.
        preloadAdJob?.let { job ->
            if (job.isActive) {
                job.join()
            }
        }
    }


    /**
     * Suspends until the first initialization, fetchConfig and partner setup included, has
     * finished; returns at once if initializeSdk was never called or its job already ended. It
     * does not wait for the preload jobs that initialization starts.
     */
    internal suspend fun ensureSdkIsInitialized() {
        initJob?.let { job ->
            if (job.isActive) {
                job.join()
            }
        }
    }

    /**
     * Turns the listener-based remote fetch into a suspend call: it suspends until onConfigFetched
     * fires, logs INIT_CONFIG with the status and returns the flag. If the listener never fires,
     * the caller stays suspended. Cancelling the caller does not stop the fetch, and a second
     * onConfigFetched call would make resume throw IllegalStateException.
     */
    private suspend fun fetchConfig(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            remoteConfiguration.fetch(context, object : RemoteConfigListener {
                override fun onConfigFetched(success: Boolean) {
                    val value = mapOf("status" to success.toString())
                    // Apart from the event type and the status map, every string field of the
                    // event is passed empty.
                    analytics.logEvent(
                        analyticsHelper.createEvent(
                        "",
                        EventType.INIT_CONFIG,
                        value, "", "", "", "" )
                    )
                    continuation.resume(success)
                }
            })
        }
    }

    /**
     * Returns the first placement whose id matches, or null; duplicate ids in the config resolve
     * to the earliest one.
     */
    internal fun AdConfiguration.findPlacementById(id: String): Placement? {
        return config.placements.find { it.id == id }
    }

    internal fun getAdOrNullFromCache(placement: Placement, yieldGroupBidPriceRange : String?): CacheEntry? {
        return AdsCache.getOrNull(placement.id, yieldGroupBidPriceRange)
    }

    /**
     * Looks for an experiment with id adRequestFlowExp on the placement; a missing experiments
     * list or no such experiment means PARALLEL. A value that AdRequestStrategy.fromValue does not
     * recognise also yields PARALLEL, so only a recognised value can select SEQUENTIAL.
     */
    internal suspend fun getAdRequestStrategy(placement: Placement, adRequest: AdRequestConfiguration): AdRequestStrategy {
        return placement.experiments?.find { it.id == "adRequestFlowExp" }?.let { experiment ->
            val experimentManager = ExperimentManagerFactory.create(adRequest.context, experiment.id)
            // Null (experiment off) falls back to PARALLEL below.
            val value = experimentManager.getExperiment(placement.id,experiment)
            AdRequestStrategy.fromValue(value) ?: AdRequestStrategy.PARALLEL
        } ?: AdRequestStrategy.PARALLEL
    }

    /**
     * NATIVE_CUSTOM needs a custom format id. An adapter whose nativeCustomFormatId is null or
     * empty is loaded as plain NATIVE instead, so an empty id behaves like no id. Every other type
     * passes through unchanged.
     */
    private fun getEffectiveAdType(adType: AdType, adapter: SdkAdapter): AdType {
        return when (adType) {
            AdType.NATIVE_CUSTOM -> {
                if (adapter.nativeCustomFormatId?.isNotEmpty() == true) {
                    AdType.NATIVE_CUSTOM
                } else {
                    AdType.NATIVE
                }
            }
            else -> adType
        }
    }

    /**
     * Routes a cached ad to the listener method for its runtime type. Types are tested in the
     * listed order, so an object matching several types gets only the first matching callback. Any
     * other type throws IllegalStateException, which surfaces through
     * dispatchAdLoadedEventFromAdsCache into the load coroutine.
     */
    private fun MediationAdListener.dispatchAdLoadedEvent(
        ad: Ad,
    ) {
            when (ad) {
                is MediationInterstitialAd -> onInterstitialAdLoaded(ad)
                is MediationBannerAd -> onBannerAdLoaded(ad)
                is MediationNativeAd -> onNativeAdLoaded(ad)
                is MediationRewardedAd -> onRewardedAdLoaded(ad)
                is MediationUnifiedAd -> {
                    // Pairs an accessor on MediationUnifiedAd with the listener method that
                    // receives its result.
                    data class AdTypeData<T : Any>(
                        val adType: Class<T>,
                        val adAccessor: (MediationUnifiedAd) -> T?,
                        val adLoadedHandler: (MediationAdListener, T) -> Unit,
                        )
                        // List order is the preference order for a unified ad: banner, then
                        // native, then custom native.
                        val adTypes: List<AdTypeData<out Any>> = listOf(
                            AdTypeData(MediationBannerAd::class.java, MediationUnifiedAd::bannerAd, MediationAdListener::onBannerAdLoaded),
                            AdTypeData(MediationNativeAd::class.java, MediationUnifiedAd::nativeAd, MediationAdListener::onNativeAdLoaded),
                            AdTypeData(MediationNativeCustomFormatAd::class.java, MediationUnifiedAd::nativeCustomFormatAd, MediationAdListener::onNativeCustomFormatAdLoaded)
                        )
                        // Find the first ad type for which ad exists
                        @Suppress("UNCHECKED_CAST")
                        val adType = adTypes.firstOrNull {
                            /**
                             * For a unified ad with bannerAd null and nativeAd set, the banner
                             * entry is passed over and onNativeAdLoaded receives the native ad. If
                             * all three accessors return null, no callback is made and no error is
                             * raised.
                             */
                            it.adAccessor(ad) != null
                        } as AdTypeData<Any>?
                        if (adType != null) {
                            val foundAd = adType.adAccessor(ad)
                            // The accessor is called a second time; the non-null assertion relies
                            // on it returning the same non-null value it gave during the search.
                            adType.adLoadedHandler(this, foundAd!!)
                        }
                    }
                is MediationNativeCustomFormatAd -> onNativeCustomFormatAdLoaded(ad)
                is MediationAppOpenAd -> onAppOpenAdLoaded(ad)
                else -> throw IllegalStateException("No ad instance found")
            }

    }

    /**
     * Runs every request configuration in ascending priority, each as a parallel race. The first
     * task to finish can trigger a dispatch; then all tasks of the group are awaited and their
     * successes cached, and if nothing was dispatched yet, a second attempt reads the cache. Every
     * configuration runs even after an ad was dispatched. No fill, code 3, is reported only when
     * no attempt in any group dispatched an ad.
     */
    private suspend fun loadAdForPlacementParallel(placement: Placement, reqId: String, adRequest: AdRequestConfiguration, adLoadCallback: MediationAdListener) {
        var isAdAvailable = false
        placement.requestConfigurations.sortedBy { it.priority }.forEach { requestConfig ->

            val tasks = loadAdsAsync(
                sdkAdapters = requestConfig.sdkAdapters,
                adType = requestConfig.adType,
                adTypePriority = requestConfig.priority,
                placement = placement,
                reqId = reqId,
                adRequest = adRequest,
                headerBiddingAdapters = requestConfig.headerBiddingAdapters
            )

            val mutableTasks = tasks.toMutableList()
            awaitHighestPriorityAdResult(placement, mutableTasks) { adSuccess: AdSuccess<CacheEntry> ->
                // Set only when an ad was dispatched; this round's ads reach the cache after awaitAll.
                isAdAvailable = dispatchAdLoadedEventFromAdsCache(reqId, placement, adLoadCallback, adRequest) != null
            }
            // Wait for all tasks and cache every successful result
            val taskItems = mutableTasks.awaitAll()
            // Successes are cached in task order, which follows adapter priority as sorted in
            // loadAdsAsync.
            taskItems.filterIsInstance<AdSuccess<*>>().forEach {
                val data = it.data as CacheEntry
               AdsCache.put(placement.id, data)
            }


            if (isAdAvailable.not() && doesAdExistsInCache(placement)){
                // Expired entries count in doesAdExistsInCache but are not dispatched.
                isAdAvailable = dispatchAdLoadedEventFromAdsCache(reqId, placement, adLoadCallback, adRequest) != null
            }
        }
        // errorLog 3 in the log matches the AdError code 3 sent to the listener.
        if(isAdAvailable.not()){
            adLoadCallback.onFailure(AdError(3, "No fill"))
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_RESPONSE,
                placement = adRequest.placement,
                adunit = placement.id,
                errorDescription = mapOf("errorLog" to "3")
            )
        }
    }

    /**
     * Returns the asynchronous tasks for the ad loading requests sent,
     * as a list of deferred tasks.
     */

    internal suspend fun loadAdsAsync(
        sdkAdapters: List<SdkAdapter>,
        adType: AdType?,
        adTypePriority: Double,
        placement: Placement,
        reqId: String,
        adRequest: AdRequestConfiguration,
        isAdsPreload: Boolean = false,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT,
        isHeaderBidding : Boolean = false,
        headerBiddingAdapters : List<SdkAdapter>? = null
    ): List<Deferred<AdResult<CacheEntry>>> {
        // Tasks are collected in ascending adapter priority, and the sequential loaders await them
        // in this order.
        val taskList = mutableListOf<Deferred<AdResult<CacheEntry>>>()
        sdkAdapters.sortedBy { it.priority }.forEach { adapter ->
            val task: Deferred<AdResult<CacheEntry>>? = when (adType) {
                // A configuration without an ad type has nothing to load; its adapters are skipped.
                null -> return@forEach
                else -> {
                    // Null when the configuration or its preloadEnabledAdapters list is missing.
                    // The check below compares with false, so null lets the adapter through. For
                    // example, a preload with the list [GAM] skips every adapter with another
                    // name, while a missing list skips none.
                    val isAdPreloadInInitEnabledForAdapter = adConfiguration?.config?.preloadEnabledAdapters?.contains(adapter.name)
                    if (isAdsPreload && isAdPreloadInInitEnabledForAdapter == false){
                        return@forEach
                    }
                    // If the partner name is found in the ad config, check its minSdkVersion
                    // against this SDK's version and skip the adapter when incompatible.
                    val adPartnerMinSdkVersion = adConfiguration?.config?.adPartners?.find { it.name == adapter.name }?.minSdkVersion
                    // Partners absent from adPartners, or listed without a minSdkVersion, give
                    // null and always pass.
                    if (!sdkVersionCompatibility(adPartnerMinSdkVersion)){
                        return@forEach
                    }

                    // The nested adapter list is used only for the header bidding entry; a header
                    // bidding adapter without one falls through to the cache checks and the normal
                    // loaders below.
                    val headerBiddingSdkAdapters = adapter.sdkAdapters
                    // Asynchronously process only valid header bidding winners
                    if (adapter.name == SDK.HEADER_BIDDING && headerBiddingSdkAdapters != null) {

                        // The winners are processed by a recursive call with
                        // isHeaderBidding = true, which reaches
                        // MediationAdConfiguration.isHeadersBinding for each nested load.
                        sdkDebugLog("CustomMediationEvent", "Header bidding adapter called")

                        // recursively calling self to process provided hb sdk adapters in the header bidding adapter
                        val headerBiddingTasks =  loadAdsAsync(
                            headerBiddingSdkAdapters,
                            adType,
                            adTypePriority,
                            placement,
                            reqId,
                            adRequest,
                            isAdsPreload,
                            asyncStartMode,
                            isHeaderBidding = true
                        )
                        // await tasks in hb and returns winning adapter
                        async {
                            // A single task stands for the whole header bidding group. It starts
                            // at once, whatever asyncStartMode is, and its result is whatever
                            // HeaderBiddingWinnerSelector picks from the nested tasks.
                            HeaderBiddingWinnerSelector(headerBiddingTasks).select()
                        }
                    } else if (AdsCache.doesAdExistForSdk(placement.id, adapter.name,
                            adapter.adUnitId, adType)
                    ) {
                        // When AdsCache already holds an ad from this SDK for this ad unit and
                        // type, the adapter gets the shared already-exists failure instead of a
                        // new load, so it cannot replace that entry; sequential loaders then move
                        // on to the next adapter.
                        async { adFailedToLoadForPlacement }
                    } else {
                        // Check for cached ad early
                        AdsCache.getAdOrNullForAdUnitId(adapter.adUnitId, adRequest.placement)?.let {
                            // An ad cached for this ad unit id and the request's placement string
                            // comes back as an immediate success without contacting the partner;
                            // the caller's loop then puts that entry under placement.id.
                            async {
                                sdkDebugLog("Finland", "Backfill: yes")
                                AdSuccess(it)
                            }
                        } ?: run {
                            // No cached ad: resolve NATIVE_CUSTOM to native or custom native and call the matching loader.
                            val effectiveAdType = getEffectiveAdType(adType, adapter)

                            // If no cached ad, proceed with loading required ad type
                            when (effectiveAdType) {
                                // adapterMap holds only partners that initialized successfully;
                                // for any other name, let yields null and no task is added. Each
                                // branch builds a fresh MediationAdConfiguration, reading
                                // targetingEngine.targetingData when the task is created. It
                                // passes the configuration's priority and the adapter's priority
                                // as the two priorities.
                                AdType.INTERSTITIAL -> adapterMap[adapter.name]?.let {
                                    loadInterstitialAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                // BANNER has no callback class of its own, so createAdLoadCallback
                                // hands it to CreateAdLoadCallback.
                                AdType.BANNER -> adapterMap[adapter.name]?.let {
                                    loadBannerAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                            ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                AdType.NATIVE -> adapterMap[adapter.name]?.let {
                                    loadNativeAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                            ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                AdType.REWARDED -> adapterMap[adapter.name]?.let {
                                    loadRewarded(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                AdType.REWARDED_INTERSTITIAL -> adapterMap[adapter.name]?.let {
                                    loadRewardedInterstitialAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                AdType.UNIFIED -> adapterMap[adapter.name]?.let {
                                    loadUnifiedAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                // Reached only after getEffectiveAdType found a non-empty
                                // nativeCustomFormatId; otherwise the adapter went through the
                                // NATIVE branch.
                                AdType.NATIVE_CUSTOM -> adapterMap[adapter.name]?.let {
                                    loadNativeCustomFormatAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }

                                AdType.APP_OPEN ->  adapterMap[adapter.name]?.let {
                                    loadAppOpenAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }
                                AdType.UNIFIED_AOI ->  adapterMap[adapter.name]?.let {
                                    loadUnifiedAoiAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            adapter,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding = isHeaderBidding
                                        ), adTypePriority, adapter.priority, adRequest, asyncStartMode)
                                }
                                // Video ads are not supported: the adapter is skipped like one with no loader.
                                AdType.VIDEO -> null
                            }
                        }
                    }
                }
            }
            // Adapters that were skipped or had no loader add nothing, so the list may be shorter
            // than sdkAdapters, or empty.
            task?.let { taskList.add(it) }
        }
        return taskList
    }

    /**
     * Chooses the strategy, stores it in the targeting data before any task reads that data, and
     * runs the matching loader. When the configuration sets enableBackfillAdRequestOnAdImpression
     * to false, it then caches a further ad right away. That backfill runs in this same coroutine,
     * so the call returns only after caching finishes.
     */
    internal suspend fun loadAdsForPlacement(adRequest: AdRequestConfiguration, adLoadCallback: MediationAdListener, placement: Placement, reqId: String) {
        val adRequestStrategy = getAdRequestStrategy(placement, adRequest)

        // Pass the chosen request strategy to the targeting data
        targetingEngine.updateTargetingData("ACT", adRequestStrategy.name)
        if (adRequestStrategy == AdRequestStrategy.SEQUENTIAL) {
            loadAdsForPlacementSequential(adRequest, adLoadCallback, placement, reqId)
        } else {
            loadAdForPlacementParallel(placement, reqId, adRequest, adLoadCallback)
        }

        // The comparison is with false, so a missing configuration skips the backfill here; with
        // the flag true, cacheAdAfterAdImpression does the backfill instead.
        if (adConfiguration?.config?.enableBackfillAdRequestOnAdImpression == false){
            cacheAd(adRequest)
        }
    }

    /**
     * Tries configurations in ascending priority and, within one, adapters one at a time through
     * lazy tasks. The first success is cached and then dispatched by reading it back from the
     * cache, and after that no other configuration or adapter is tried. No fill, code 3, is
     * reported only when every task of every configuration failed or none was created.
     */
    internal suspend fun loadAdsForPlacementSequential(adRequest: AdRequestConfiguration, adLoadCallback: MediationAdListener, placement: Placement, reqId: String) {
        var isAdAvailable = false
        placement.requestConfigurations.sortedBy { it.priority }.forEach { requestConfig ->
            if (isAdAvailable) return@forEach  // Skip further configurations if ad is already loaded

            val tasks = loadAdsAsync(
                sdkAdapters = requestConfig.sdkAdapters,
                adType = requestConfig.adType,
                adTypePriority = requestConfig.priority,
                placement = placement,
                reqId = reqId,
                adRequest = adRequest,
                asyncStartMode = CoroutineStart.LAZY,
                headerBiddingAdapters = requestConfig.headerBiddingAdapters
            )


            for (task in tasks.toMutableList()) {
               val result = task.await()
               if (result is AdSuccess<*>) {
               val cachedData = result.data as CacheEntry
               AdsCache.put(placement.id, cachedData)
               isAdAvailable = true
               // Dispatch reads from the cache with the request's price range rather than handing
               // result straight to the listener.
               dispatchAdLoadedEventFromAdsCache(reqId, placement, adLoadCallback, adRequest)
               break
               }
            }
        }


        if (!isAdAvailable) {
            adLoadCallback.onFailure(AdError(3, "No fill"))
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_RESPONSE,
                placement = adRequest.placement,
                adunit = placement.id,
                errorDescription = mapOf("errorLog" to "3")
            )
        }
    }

    /**
     * Wraps an adapter's callback-based app-open load in a Deferred running on the main thread in
     * the manager's scope. With LAZY start, the adapter call waits until the task is awaited. The
     * task completes only when the callback class resumes the continuation, with AdSuccess or
     * AdFailure.
     */
    private fun loadAppOpenAd(adapter: Adapter, mediationAdConfiguration: MediationAdConfiguration, adTypePriority: Double, adapterPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        return async(Dispatchers.Main, asyncStartMode) {
            // Cancelling the task abandons the wait but does not tell the adapter to stop its
            // request.
            suspendCancellableCoroutine { continuation ->
                adapter.loadAppOpenAd(
                    mediationAdConfiguration,
                    createAdLoadCallback(
                        mediationAdConfiguration,
                        continuation,
                        adRequest,
                        adTypePriority,
                        adapterPriority,
                        AdType.APP_OPEN
                    )
                )
            }
        }
    }

    /**
     * It returns Deferred<AdResult<CacheEntry>> containing the Banner ad object
     */
    private fun loadBannerAd(adapter: Adapter, configuration: MediationAdConfiguration, priority: Double, adPartnerPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        // Same bridge as loadAppOpenAd. priority is the configuration's priority and
        // adPartnerPriority the adapter's; createAdLoadCallback passes them to the callback in the
        // opposite order.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadBannerAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.BANNER
                    )
                )
            }
        }
    }

    /**
     * It returns a Deferred of type AdResult<CacheEntry> containing the interstitial ad object
     */
    private fun loadInterstitialAd(adapter: Adapter, configuration: MediationAdConfiguration, priority: Double, adPartnerPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        // Interstitial bridge; the ad type handed to createAdLoadCallback selects
        // LoadInterstitialAdCallback.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadInterstitialAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.INTERSTITIAL
                    )
                )
            }
        }
    }

    /**
     * It returns a Deferred of type AdResult<CacheEntry> containing the native ad object
     */
    private fun loadNativeAd(
        adapter: Adapter,
        configuration: MediationAdConfiguration,
        priority: Double,
        adPartnerPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        // Native bridge; getEffectiveAdType also routes NATIVE_CUSTOM adapters without a format id
        // here.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadNativeAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.NATIVE
                    )
                )
            }
        }
    }

    /**
     * It returns Deferred<AdResult<CacheEntry>> containing the Native Custom Format ad object
     */
    private fun loadNativeCustomFormatAd(adapter: Adapter, configuration: MediationAdConfiguration, priority: Double, adPartnerPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        // Custom-format native bridge, reached only with a non-empty format id.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadNativeCustomFormatAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.NATIVE_CUSTOM
                    )
                )
            }
        }

    }

    /**
     * It returns Deferred<AdResult<CacheEntry>> containing the Rewarded ad object
     */
    private fun loadRewarded(adapter: Adapter, configuration: MediationAdConfiguration, priority : Double,adPartnerPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        // Rewarded bridge, resolving through LoadRewardedAdCallback.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadRewardedAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.REWARDED
                    )
                )
            }
        }

    }

    /**
     * It returns Deferred<AdResult<CacheEntry>> containing the Rewarded interstitial ad object
     */
    private fun loadRewardedInterstitialAd(adapter: Adapter, configuration: MediationAdConfiguration, priority: Double,adPartnerPriority: Double, adRequest: AdRequestConfiguration, asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT): Deferred<AdResult<CacheEntry>> {
        // Rewarded interstitial bridge, resolving through RewardedInterstitialLoadCallback.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadRewardedInterstitialAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.REWARDED_INTERSTITIAL
                    )
                )
            }
        }

    }

    /**
     * It returns a Deferred of type AdResult<CacheEntry> containing the Unified ad object
     */
    private fun loadUnifiedAd(
        adapter: Adapter,
        configuration: MediationAdConfiguration,
        priority: Double,
        adPartnerPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        // Unified bridge; a loaded MediationUnifiedAd is later dispatched through its first
        // non-null inner ad.
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadUnifiedAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.UNIFIED
                    )
                )
            }
        }
    }

    /**
     * Unified AOI bridge, resolving through UnifiedAoiLoadCallback.
     */
    private fun loadUnifiedAoiAd(
        adapter: Adapter,
        configuration: MediationAdConfiguration,
        priority: Double,
        adPartnerPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(Dispatchers.Main, asyncStartMode) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadUnifiedAoiAd(
                    configuration,
                    createAdLoadCallback(
                        configuration,
                        continuation,
                        adRequest,
                        priority,
                        adPartnerPriority,
                        AdType.UNIFIED_AOI
                    )
                )
            }
        }
    }

    /**
     * Builds the per-load configuration from the placement and adapter entry of the config, the
     * caller's request settings and the targeting map. ttl is kept in minutes in the config and
     * converted to milliseconds here, so 30 becomes 1,800,000. Null sizes stay null; otherwise
     * each size keeps its width, height and id.
     */
    private fun mediationAdConfiguration(reqId: String,placement: Placement, adapter: SdkAdapter, adRequest: AdRequestConfiguration, targetingData: Map<String, String?>, isHeaderBidding : Boolean = false ): MediationAdConfiguration{
        return MediationAdConfiguration(
            reqId = reqId,
            placement = placement,
            sdk_name = adapter.name,
            context = adRequest.context,
            adUnitId = adapter.adUnitId,
            adTargeting = targetingData,
            nativeCustomFormatId = adapter.nativeCustomFormatId,
            adSize = adapter.sizes?.map { MediationAdSize(it.width, it.height, it.id) },
            publisherProvidedId = adRequest.publisherProvidedId,
            customTargetingValues = adRequest.customTargetingValues,
            adaptiveAdWidth = adRequest.adaptiveAdWidth,
            adaptiveType = adRequest.adaptiveType,
            adaptiveAdHeight = adRequest.adaptiveAdHeight,
            ttl = TimeUnit.MINUTES.toMillis(adapter.ttl),
            mmPartner = adapter.mmpartner,
            isHeadersBinding = isHeaderBidding,
            eCPM = adapter.eCPM
        )
    }

    /**
     * Preloads ads for the given ad units in background
     */
    private fun preloadAd(
        adRequest: AdRequestConfiguration,
        adUnits: List<String>,
        cacheEventListener: AdsCacheEventListener? = null
    ) {
        // Each call replaces preloadAdJob; the new job also waits for the one it replaces, so when
        // preloadAds starts several groups, the last one ends only after all of them.
        val previousPreloadJob = preloadAdJob
        preloadAdJob = launch {
            preloadPlacementSuspend(adRequest, cacheEventListener, adUnits)
            previousPreloadJob?.join()
        }
    }

    /**
     * Preloads one placement with a fresh request id. Every configuration runs in ascending
     * priority, limited to preload-enabled adapters and awaited in full, and all successes are
     * cached. The listener then hears onAdCached if the cache holds any entry for the placement,
     * not only one added here, and code 7 otherwise.
     */
    internal suspend fun preloadAdForPlacement(adRequest: AdRequestConfiguration, cacheEventListener: AdsCacheEventListener?, placement: Placement) {
        val reqId = ULID.generate()
        placement.requestConfigurations.sortedBy { it.priority }.forEach { requestConfig ->

            val tasks = loadAdsAsync(
                sdkAdapters = requestConfig.sdkAdapters,
                adType = requestConfig.adType,
                adTypePriority = requestConfig.priority,
                placement = placement,
                reqId = reqId,
                adRequest = adRequest,
                isAdsPreload = true
            )
            // awaitAll waits for every preload task of this configuration before the next
            // configuration begins.
            tasks.toMutableList().awaitAll().filterIsInstance<AdSuccess<*>>().forEach {
                cacheData ->
                val data = cacheData.data as CacheEntry
                AdsCache.put(placement.id, data)
            }
        }
        if (doesAdExistsInCache(placement)){
            cacheEventListener?.onAdCached()
        } else {
            val error = AdError(7, "Caching onFailure()")
            cacheEventListener?.onFailure(error)
        }
    }

    /**
     * Starts preloads only when the configuration, its experiments list and a
     * preloadAdOnInitExperiment entry all exist; if any is missing, it returns silently.
     */
    internal suspend fun preloadAds(context: Context, adConfiguration: AdConfiguration?) {
        adConfiguration ?: return
        val experiments = adConfiguration.config?.experiments ?: return
        val experiment = experiments.find {
            it.id == "preloadAdOnInitExperiment"
        } ?: return

        // Null from the experiment helper means there is nothing to preload.
        val map = preloadAdInitExperiment.getTopAdUnitIdsGroupedByPlacement(experiment) ?: return

        if (map.keys.isNotEmpty()) {
            // Each group key is a placement id, and it is turned into its own
            // AdRequestConfiguration and preload.
            for ((placementId, adUnitIds) in map) {
                // Builds a default request from the given context and the placement id. Each
                // preloadAd call launches its own job and returns at once, so this loop does not
                // wait for any preload.
                val adRequestConfig =
                    AdRequestConfiguration.builder(context, placementId).build()
                preloadAd(adRequestConfig, adUnitIds)
            }
        }
    }

    private fun sdkVersionCompatibility(minSdkVersion: String?): Boolean {
        // A null version counts as compatible. Otherwise the underscore-separated parts are compared
        // one by one with this SDK's, a missing part counting as 0: "1_3_15" is compatible with
        // 1.3.16, "1_4" is not. Non-digit text makes toInt throw NumberFormatException.
        val adPartnerMinSdkVersion = minSdkVersion?.split("_")?.map { it.toInt() } ?: return true
        // A further worked case: a minimum of 1_3_16_1 matches the first three parts, then the
        // fourth gives 1 - 0 = 1, so that adapter is skipped.
        val sdkVersion = "1.3.16".split(".").map { it.toInt() }
        for (i in 0 until maxOf(adPartnerMinSdkVersion.size, sdkVersion.size)) {
            val difference = adPartnerMinSdkVersion.getOrElse(i) { 0 } - sdkVersion.getOrElse(i) { 0 }
            // The first differing part decides; a negative difference means the minimum is below
            // this SDK's version.
            if (difference != 0) return difference < 0
        }
        // A minimum equal in every part, such as 1_3_16, counts as compatible.
        return true
    }

    /**
     * Counts a view for the ad units in map only under the preload experiment; without a config or
     * that experiment it does nothing. The update runs as a fire-and-forget coroutine on the main
     * dispatcher.
     */
    fun incrementAdUnitViewCount(map: AdCacheMap){
        val experiments = adConfiguration?.config?.experiments ?: return
        val experiment = experiments.find {
            it.id == "preloadAdOnInitExperiment"
        } ?: return
        launch {
            incrementViewCountSuspend(map, experiment)
        }
    }

    private suspend fun incrementViewCountSuspend(map: AdCacheMap, experiment: Experiment) {
        preloadAdInitExperiment.incrementViewCount(map, experiment)
    }

    /**
     * Starts initialization once per manager. AdLogger.initialize runs on every call, before the
     * guard, so logging is set up even for repeated calls.
     */
    fun initializeSdk(context: Context, listener: InitializationListener? = null, fromCustomAdapter: Boolean) {
        AdLogger.initialize(analytics, analyticsHelper)
        // Check if SDK is already initialized, or its initialization is running
        if (initJob != null) {
            // initJob is never reset in this class, so later calls log and return even after the
            // first run has ended, whatever its outcome.
            sdkDebugLog("CustomMediationEvent", "SDK already initialized")
            return
        }

        // Launch a new initialization process
        initJob = launch {
            // Runs in the manager's scope on the main thread; the caller returns at once and can
            // wait through ensureSdkIsInitialized.
            initializeSdkSuspend(context, fromCustomAdapter, listener)
        }
    }

    /**
     * Fetches the config, then starts every enabled ad partner at once; only partners that report
     * success are kept in adapterMap. The listener hears the statuses before the preload runs.
     */
    private suspend fun initializeSdkSuspend(context: Context, fromCustomAdapter: Boolean, listener: InitializationListener?) {
        // A setFromCustomAdapter made before the manager existed reaches it here.
        if (fromCustomAdapter) this.fromCustomAdapter = true
        // The success flag is not checked; initialization goes on to read adConfiguration, which
        // is fixed on its first access.
        fetchConfig()
        val adPartners = adConfiguration?.config?.adPartners ?: run {
            // A missing adPartners list ends initialization with code 1; no partner is set up and
            // no preload starts.
            listener?.onInitializationFailed(AdError(1, "Config not found"))
            return
        }
        // Disabled partners are skipped and get no status. Each enabled partner gets its own async
        // task, so all partners initialize concurrently, and awaitAll keeps the statuses in
        // partner order.
        val statuses = adPartners.filter { it.isEnabled }.map { adPartner ->
            val sdk = adPartner.name
            AdLogger.logEvent(requestId = "", eventType = EventType.INIT_REQUEST, thirdPartySDK = sdk)
            async {
                // MediationAdapterFactory throws for partners it has no adapter for.
                val adapter = runCatching { MediationAdapterFactory.createAdapter(sdk) }.getOrNull()
                // A null adapter, whether from an unknown partner or from a factory exception,
                // goes straight to an unsuccessful status without calling any SDK.
                val status = adapter?.initializeSdk(
                    context, sdk.name, MediationConfiguration(sdk.name, adPartner.isInitialized, null, fromCustomAdapter)
                )?.await() ?: AdapterStatus(sdk.name, false, "Unsupported ad partner")
                // Several tasks write the map, but all of them run on the main dispatcher, so the
                // writes happen one at a time. Only a successful status stores the adapter, and a
                // null adapter never has one.
                if (status.isInitialized) adapterMap[sdk] = adapter
                AdLogger.logEvent(
                    requestId = "", eventType = EventType.INIT_RESPONSE, thirdPartySDK = sdk, eventValue = status.isInitialized.toString(),
                    errorDescription = status.description?.let { mapOf("errorLog" to it) }
                )
                status
            }
        }.awaitAll()
        listener?.onInitializationComplete(statuses)
        // The preload jobs started here run in the manager's scope, not as children of initJob, so
        // they can still be running after initialization completes; ensurePreloadJobCompleted
        // waits for them.
        preloadAds(context, adConfiguration)
    }

    /**
     * Returns at once; the load routine runs in the manager's scope on the main thread.
     */
    fun loadAd(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        launch {
            AdLoadRoutine(this@DorvaDorMediationManager, adRequest, listener)
        }
    }
    /**
     * Same as loadAd, but hands the manager, listener and request to CustomEventLoadRoutine, in
     * that order.
     */
    fun loadAdForCustomEvent(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        launch {
            CustomEventLoadRoutine(this@DorvaDorMediationManager, listener, adRequest)
        }
    }

    /**
     * Passes the lower bound of the parsed price range to the GAM adapter. An unparseable range,
     * or no initialized GAM adapter of type GAMAdapter, makes the call do nothing.
     */
    fun setGAMeCPM(yieldGroupBidPriceRange: String, adType: AdType) {
        val priceRange = parsePriceRange(yieldGroupBidPriceRange)
        priceRange?.let {
            val minPrice = it.start
            val gamAdapter = adapterMap[SDK.GAM] as? GAMAdapter
            gamAdapter?.setAdeCPM(minPrice, adType)
        }
    }

    /**
     * Runs action under this mutex only when shouldLock is true. Being inline, it lets action call
     * suspend functions. Mutex is not reentrant, so with shouldLock true, action must not lock the
     * same mutex again or it waits forever.
     */
    private suspend inline fun <T> Mutex.runWithOptionalLock(shouldLock: Boolean, action: () -> T): T {
        return if (shouldLock) {
            withLock {
                action()
            }
        } else {
            action()
        }
    }

    /**
     * A later call with an equal configuration replaces the stored wrapper.
     */
    internal fun setListener(
        requestConfiguration: AdRequestConfiguration,
        adListenersWrapper: AdListenersWrapper
    ) {
        listenersMap[requestConfiguration] = adListenersWrapper
    }

    /**
     * Shows the app-open ad last stored by loadAppOpenAd; with none loaded yet, it does nothing.
     */
    fun showAdIfAvailable(
        activity: Activity,
        adRequest: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        appOpenAd?.showAd(activity)
    }

    /**
     * Builds a new loader on each call. A successful app-open load replaces appOpenAd after the
     * base listener's handler runs; a failure leaves the previous ad in place.
     */
    fun loadAppOpenAd(
        activity: Activity,
        adRequest: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        DorvaDorAdLoader.builder().withAdsListener(
            object : MediationAdListener() {
                override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
                    super.onAppOpenAdLoaded(ad)
                    appOpenAd = ad
                }

                override fun onFailure(adError: AdError) {

                }

            }
        ).withAppOpenAdEventsListener(listener).build().loadAd(adRequest)
    }

    /**
     * Bridges a partner adapter's callback-style initialization into a Deferred that starts at
     * once in the manager's scope, so initializeSdkSuspend can await all partners together.
     */
    private fun Adapter.initializeSdk(
        context: Context,
        adPartnerName: String,
        configuration: MediationConfiguration
    ): Deferred<AdapterStatus> = async {
        // The adapter must call its callback exactly once; the call resumes with the AdapterStatus.
        suspendCancellableCoroutine { continuation ->
            initializeSdk(
                context,
                configuration, object : InitializationCompleteCallback {
                    // Success and failure both resume normally; a failure becomes an AdapterStatus
                    // with isInitialized false and the partner's message, never an exception.
                    override fun onInitializationSucceeded() = continuation.resume(AdapterStatus(adPartnerName, true))
                    override fun onInitializationFailed(error: String) = continuation.resume(AdapterStatus(adPartnerName, false, error))
                }
            )
        }
    }
}
