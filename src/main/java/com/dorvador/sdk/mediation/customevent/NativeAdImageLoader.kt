/*
 * Fetches a mediated native ad's logo and main image, then passes a mapper built from them to the
 * custom event's success callback on the main thread. Each image is optional: a missing URL or a
 * failed download leaves that asset null, and the ad is still reported.
 */
package com.dorvador.sdk.mediation.customevent

import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.util.sdkDebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloads the logo and main image, then reports the mapped ad on the main thread.
class NativeAdImageLoader(
    private val nativeAd: MediationNativeAd,
    private val customEvent: DorvaDorCustomEventNativeAd
) {
    suspend fun load() {
        // The logo download finishes before the main image download starts, so the two are not
        // fetched concurrently.
        val logoImage =
            nativeAd.logo?.let { DorvaDorNativeAdImage.downloadImage(customEvent.configuration.context, it) }
        val mainImage =
            nativeAd.imageURL?.let { DorvaDorNativeAdImage.downloadImage(customEvent.configuration.context, it) }

        withContext(Dispatchers.Main) {
            sdkDebugLog("CustomMediationEvent", "Native ad loaded with eCPM ${nativeAd.eCPM}")
            // The callback returned by onSuccess is stored in customEvent.nativeAdCallback,
            // replacing any earlier value.
            customEvent.nativeAdCallback =
                customEvent.callback.onSuccess(
                    customEvent.DorvaDorMediationNativeAdMapper(
                        customEvent.configuration.context,
                        nativeAd,
                        MediationImageAssets(logoImage, mainImage)
                    )
                )
        }
    }
}
