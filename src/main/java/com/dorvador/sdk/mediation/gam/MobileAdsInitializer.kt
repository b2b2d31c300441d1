/*
 * Starts the GMA SDK and, once GMA reports completion, tells the callback that initialization
 * succeeded and logs each mediation adapter's state under that adapter's name.
 */
package com.dorvador.sdk.mediation.gam

import android.content.Context
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

class MobileAdsInitializer(val context: Context, val callback: InitializationCompleteCallback) {

    fun initialize() {
        MobileAds.initialize(context) { status -> onMobileAdsInitialized(callback, status) }
    }

    companion object {
        fun onMobileAdsInitialized(
            callback: InitializationCompleteCallback,
            status: InitializationStatus
        ) {
            // Success is reported first, whatever adapter states the loop below then logs.
            callback.onInitializationSucceeded()
            val statusMap = MobileAds.getInitializationStatus()?.adapterStatusMap
            statusMap?.entries?.forEach { (adapterName, status) ->
                log(status.initializationState.name, adapterName)
            }
        }
    }
}
