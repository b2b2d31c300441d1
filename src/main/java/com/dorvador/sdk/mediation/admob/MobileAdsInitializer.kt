/*
 * Starts the Mobile Ads SDK with the given context and, once its completion listener fires,
 * reports success to the callback; the InitializationStatus is passed along but never inspected.
 */
package com.dorvador.sdk.mediation.admob

import android.content.Context
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

internal class MobileAdsInitializer(val context: Context, val callback: InitializationCompleteCallback) {
    fun initialize() {
        MobileAds.initialize(context) { notifyInitialized(callback, it) }
    }

    companion object{
        fun notifyInitialized(callback: InitializationCompleteCallback, initStatus: InitializationStatus) {

            callback.onInitializationSucceeded()
        }
    }

}
