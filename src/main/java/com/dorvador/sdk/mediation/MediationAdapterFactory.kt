/*
 * Maps an SDK value to a newly constructed adapter, so each call returns a separate instance.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.admob.AdMobAdapter
import com.dorvador.sdk.mediation.dorvador.DorvaDorAdapter
import com.dorvador.sdk.mediation.gam.GAMAdapter

object MediationAdapterFactory : AdapterFactory {
    /**
     * Any other SDK value throws UnsupportedOperationException.
     */
    override fun createAdapter(sdk: SDK): Adapter = when (sdk) {
        SDK.ADMOB -> AdMobAdapter()
        SDK.GAM -> GAMAdapter()
        SDK.DORVADOR -> DorvaDorAdapter()
        else -> throw UnsupportedOperationException()
    }
}
