/*
 * Fails any load callback with an AdError built from a code and message.
 */
package com.dorvador.sdk.mediation.admob

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdLoadCallback

object AdmobLoadErrors {
    fun notifyFailure(code: Int, message: String, callback: MediationAdLoadCallback<*, *>) =
        callback.onFailure(AdError(code, message))
}
