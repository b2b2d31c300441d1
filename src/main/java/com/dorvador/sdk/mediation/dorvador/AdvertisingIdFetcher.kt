package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope

// Resolves the advertising id, falling back to "INVALID_ID" when it is missing or unavailable.
internal fun advertisingIdFetcher(context: Context): suspend CoroutineScope.() -> String = {
    var advertisingId = "INVALID_ID"
    try {
        // This is a blocking call that fails on the main thread. Any exception keeps the fallback
        // id.
        val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        // A null id leaves "INVALID_ID" in place.
        advertisingIdInfo.id?.let { advertisingId = it }
    } catch (e: Exception) {
        // keep the fallback id
    }
    advertisingId
}
