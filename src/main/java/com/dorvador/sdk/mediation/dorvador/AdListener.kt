package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

/**
 * Hears the outcome of one ad server request, on the main thread.
 */
internal interface AdListener {
    fun onAdLoaded(ad: Any)
    fun onAdLoadFailure(error: AdError)
}
