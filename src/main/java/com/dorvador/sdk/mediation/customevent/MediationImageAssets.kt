package com.dorvador.sdk.mediation.customevent

import com.google.android.gms.ads.formats.NativeAd

/**
 * The downloaded logo and main image of a native ad; a missing or failed download is null.
 */
data class MediationImageAssets(
    val logo: NativeAd.Image?,
    val image: NativeAd.Image?
)
