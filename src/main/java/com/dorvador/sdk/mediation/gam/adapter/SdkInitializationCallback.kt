/*
 * Bridges DorvaDor's InitializationListener to Google Mobile Ads' InitializationCompleteCallback.
 * On completion it logs each partner's state and then reports success; on failure it passes on
 * only the error's message.
 */
package com.dorvador.sdk.mediation.gam.adapter

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.InitializationListener
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.mediation.InitializationCompleteCallback

/**
 * Reports the end of DorvaDor's initialization to Google Mobile Ads' completion callback.
 */
class SdkInitializationCallback(
    private val initializationCompleteCallback: InitializationCompleteCallback
) : InitializationListener {
    override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) {
        adapterStatuses.forEach { log("${it.adPartnerName} initialized: ${it.isInitialized}", "GAMDirectCustomAdapter") }
        // Success is reported even when some adapters have isInitialized false; their state
        // appears only in the log above.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun onInitializationFailed(error: AdError) {
        initializationCompleteCallback.onInitializationFailed(error.message)
    }
}
