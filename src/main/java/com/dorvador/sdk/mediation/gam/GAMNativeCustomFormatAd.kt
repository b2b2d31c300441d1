/*
 * Adapts a NativeCustomFormatAd from the Google Mobile Ads SDK to MediationNativeCustomFormatAd,
 * passing asset lookups, clicks, impressions, media content and destroy straight to the wrapped
 * ad. Writes to mediationCallback are forwarded to fn, which the constructing code supplies.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class GAMNativeCustomFormatAd(
    private val ad: NativeCustomFormatAd,
    private val expiry: Long,
    private val fn: (MediationCallback?) -> Unit
) : MediationNativeCustomFormatAd {

    override val adType: AdType = AdType.NATIVE_CUSTOM
    override val sdk: SDK = SDK.GAM
    /**
     * Fixed to the expiry given at construction.
     */
    override val ttl: Long = expiry
    /**
     * Starts null; the loader sets it right after construction.
     */
    override var eCPM: Double? = null
    override fun getAvailableAssetNames(): List<String> = ad.availableAssetNames
    override fun getCustomFormatId(): String = ad.customFormatId
    override fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement =
        ad.displayOpenMeasurement
    override fun getImage(assetName: String): NativeAd.Image? = ad.getImage(assetName)
    override fun destroy() { ad.destroy() }
    override fun getText(assetName: String): CharSequence? = ad.getText(assetName)
    override fun performClick(assetName: String) = ad.performClick(assetName)
    override fun recordImpression() = ad.recordImpression()
    override fun getMediaContent() = ad.mediaContent
    // the callback is handed to the loader, not kept here
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            fn.invoke(value)
        }

}
