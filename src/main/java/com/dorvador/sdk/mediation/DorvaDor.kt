/*
 * Singleton entry point of the SDK: it builds the mediation manager and the ad configuration
 * provider on the first initializeSdk call and forwards load, listener, eCPM and app-open calls to
 * that manager. Every forwarding call goes through a null-safe call on the manager, so calls made
 * before initializeSdk do nothing. The custom-adapter flag is kept here too, so it reaches the
 * manager whenever initializeSdk runs.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.content.Context

object DorvaDor {

    /**
     * Created on first access, which happens during the first initializeSdk call; the
     * configuration provider and the manager share this one instance.
     */
    private val remoteConfiguration: RemoteConfiguration by lazy {
        RemoteConfigurationFactory.createRemoteConfigurationProvider(RemoteConfigurationType.S3BUCKET)
    }

    /**
     * Stays null until initializeSdk runs; the manager and the provider are created together and
     * never replaced afterwards.
     */
    private var dorvaDorMediationManager: DorvaDorMediationManager? = null
    private var adConfigurationProvider: AdConfigurationProvider? = null
    /**
     * Kept here as well as on the manager, so a setFromCustomAdapter call made before
     * initialization still reaches the manager through initializeSdk.
     */
    private var fromCustomAdapter: Boolean = false

    internal fun getAdConfigurationProvider(): AdConfigurationProvider? {
        return adConfigurationProvider
    }

    private var appOpenAd: MediationAppOpenAd? = null

    fun initializeSdk(context: Context, listener: InitializationListener? = null) {
        // Later calls skip construction and reuse the existing objects, but they still re-run the
        // manager's initializeSdk with the new listener.
        if (dorvaDorMediationManager == null) {
            // initialize configuration classes only once during first call of initializeSDK
            adConfigurationProvider = AdConfigurationProviderImpl(
                remoteConfiguration,
                context.applicationContext
            )
            // The non-null assertion below holds because the provider was assigned on the line
            // before.
            dorvaDorMediationManager = DorvaDorMediationManager(
                context.applicationContext,
                remoteConfiguration,
                adConfigurationProvider!!
            )
        }
        dorvaDorMediationManager?.initializeSdk(
            context.applicationContext,
            listener,
            fromCustomAdapter
        )
    }

    /**
     * The flag only moves from false to true; nothing in this object resets it.
     */
    fun setFromCustomAdapter() {
        fromCustomAdapter = true
        dorvaDorMediationManager?.fromCustomAdapter = true
    }

    internal fun cacheAd(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener) {
        // Caching is currently a no-op
    }

    internal fun loadAd(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener
    ) {
        dorvaDorMediationManager?.loadAd(adRequest, listener)
    }

    internal fun loadAdForCustomEvent(
        adRequest: AdRequestConfiguration,
        listener: MediationAdListener
    ) {
        dorvaDorMediationManager?.loadAdForCustomEvent(adRequest, listener)
    }

    internal fun setGAMeCPM(yieldGroupBidPriceRange: String, adType: AdType) {
        dorvaDorMediationManager?.setGAMeCPM(yieldGroupBidPriceRange, adType)
    }

    /**
     * DorvaDorAdLoader calls this before loadAd for the same request, so the manager holds that
     * request's listeners when the load starts.
     */
    internal fun setListeners(adRequest: AdRequestConfiguration, adsListenersWrapper: AdListenersWrapper) {
        dorvaDorMediationManager?.setListener(adRequest, adsListenersWrapper)
    }

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.sdk.example/",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("")
    )
    fun showAdIfAvailable(
        activity: Activity, configuration: AdRequestConfiguration, listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.showAdIfAvailable(activity, configuration, listener)
    }

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.sdk.example/",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith("")
    )
    fun loadAppOpenAd(activity: Activity, configuration: AdRequestConfiguration, listener: AppOpenAdEventsListener) {
        dorvaDorMediationManager?.loadAppOpenAd(activity, configuration, listener)
    }
}
