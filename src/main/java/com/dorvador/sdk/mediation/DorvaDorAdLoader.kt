/*
 * Builds a loader that pairs a required MediationAdListener with optional per-format listeners,
 * all collected in one AdListenersWrapper. For each request, the loader first registers those
 * listeners with the DorvaDor singleton and then starts the load. Both steps do nothing until
 * DorvaDor.initializeSdk has run.
 */
package com.dorvador.sdk.mediation

class DorvaDorAdLoader private constructor(
    private val adsEventListener: MediationAdListener,
    private val adsListenersWrapper: AdListenersWrapper
) {

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }

    class Builder(private var listener: MediationAdListener? = null) {
        /**
         * Created once per builder, so every loader built from the same builder shares this
         * wrapper and sees later changes made through it.
         */
        private val adsListenersWrapper by lazy {
            AdListenersWrapper()
        }

        fun withAdsListener(listener: MediationAdListener): Builder {
            this.listener = listener
            return this
        }

        fun withAdsEventsListener(listener: AdEventsListener): Builder {
            adsListenersWrapper.adsEventsListener = listener
            return this
        }

        fun withInterstitialAdEventsListener(listener: InterstitialAdEventsListener): Builder {
            adsListenersWrapper.interstitialAdEventsListener = listener
            return this
        }

        fun withAppOpenAdEventsListener(listener: AppOpenAdEventsListener): Builder {
            adsListenersWrapper.appOpenAdEventsListener = listener
            return this
        }

        fun withRewardedAdEventsListener(listener: RewardedAdEventsListener): Builder {
            adsListenersWrapper.rewardedAdEventsListener = listener
            return this
        }

        fun build(): DorvaDorAdLoader {
            // Throws IllegalArgumentException when no listener was passed to the constructor or
            // set through withAdsListener.
            requireNotNull(listener) { "Ads events listener should be set" }
            return DorvaDorAdLoader(listener!!, adsListenersWrapper)
        }

    }

    fun loadAd(adRequest: AdRequestConfiguration) {
        // The listeners are registered for the request before the load starts, so the manager
        // already has them when the load begins.
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAd(adRequest, adsEventListener)
    }

    internal fun loadAdForCustomEvent(adRequest: AdRequestConfiguration) {
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAdForCustomEvent(adRequest, adsEventListener)
    }
}
