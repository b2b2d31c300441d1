/*
 * Builds request parameters through the loader, fetches the ad from its rest manager in the
 * caller's coroutine context, then switches to the main dispatcher to pass the outcome to the
 * listener.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine for ad request
internal fun loadAdCoroutine(
    loader: DorvaDorAdLoader,
    configuration: MediationAdConfiguration,
    context: Context,
    adType: AdType,
    listener: AdListener
): suspend CoroutineScope.() -> Unit = {
    val requestParams = loader.buildAdRequest(configuration, context, adType)

    val result = loader.restManager.getAd(requestParams)

    withContext(Dispatchers.Main) {
        // Only a Success or Failure result reaches the listener; any other value gets no callback.
        when (result) {
            is Success -> listener.onAdLoaded(result.data)
            is Failure -> listener.onAdLoadFailure(result.error)
        }
    }
}
