/*
 * Exposes the helper's suspending setAdId as a single refresh call.
 */
package com.dorvador.sdk.mediation.analytics

internal class AdIdRefresher(private val adIdentifierHelper: AdIdentifierHelper) {
    suspend fun refresh() =  adIdentifierHelper.setAdId()
}
