package com.dorvador.sdk.mediation

/**
 * An error reported to listeners and load callbacks; code is one of the SDK's error codes or the ad
 * network's own.
 */
data class AdError(val code: Int, val message: String)
