/*
 * Helpers shared across the mediation code. getBannerAdSizes picks a Google Mobile Ads size
 * builder from the configuration's adaptiveType and falls back to its fixed sizes. The config URL
 * builders chain getPkgName and getBuildVersion through getUrlParams, then pass the result through
 * hostOverride.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.util.TypedValue

import com.google.android.gms.ads.AdSize

import java.math.BigDecimal
import java.math.RoundingMode

@Suppress("NOTHING_TO_INLINE")
inline fun Context.dpToPx(dp: Int): Int{
    // applyDimension scales dp by the screen density and toInt truncates: 50 dp at density 2.625
    // is 131.25, returned as 131.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics
    ).toInt()
}

fun MediationAdConfiguration.getAdRequestAsMap(adTargeting: Map<String, String?>?): Map<String, Any> {
    // Later puts win on a shared key: adTargeting goes in first, customTargetingValues overwrite
    // it, and publisher_provided_id is written last; null adTargeting values are skipped.
    return mutableMapOf<String, Any>().apply {
        adTargeting?.forEach { (key, value) ->
            value?.let { put(key, it) }
        }
        customTargetingValues?.forEach { (key, value) ->
            put(key, value)
        }
        publisherProvidedId?.let {
            put("publisher_provided_id", it)
        }
    }
}

private fun getAnchoredAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    // A missing or non-positive width can't size an adaptive banner, so the standard banner is
    // used; the inline helpers below follow the same rule, and the inline one also needs a
    // positive height.
    return if (adWidth == null || adWidth <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                configuration.context, adWidth
            )
        )
    }
}

fun getBannerAdSizes(
    adWidth: Int?,
    adHeight: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    // An unrecognised adaptiveType yields an empty array, which the check below replaces with the
    // configured fixed sizes or, when none are configured, a 320x50 banner.
    val adSizes: Array<AdSize> = when (configuration.adaptiveType){
        "Anchored" -> getAnchoredAdSize(
            adWidth,
            configuration
        )

        "Inline" -> getInlineAdSize(
            adWidth,
            adHeight
        )

        "CurrentOrientationInline" -> getCurrentOrientationInlineAdSize(
            adWidth,
            configuration
        )

        else -> arrayOf()
    }

    return if (adSizes.isEmpty()) {
        configuration.adSize?.map { AdSize(it.width, it.height) }?.toTypedArray()
            ?: arrayOf(AdSize(320,50))
    } else adSizes

}

private fun getCurrentOrientationInlineAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    return if (adWidth == null || adWidth <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(
            AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                configuration.context, adWidth
            )
        )
    }
}

@Suppress("SameParameterValue")
fun getFirstFewDecimalDigitsAsString(length: Int, value: Double): String {
    // valueOf takes the double's shortest decimal form, so 0.29 stays 0.29 and not 0.28999….
    val eCPMBigDec: BigDecimal = BigDecimal.valueOf(value)
    // Shifts six places, then truncates toward zero: length 2 and value 0.001234567 give 1234.567,
    // cut to "1234.56"; toPlainString keeps exponent notation out.
    return eCPMBigDec.movePointRight(6)
        .setScale(length, RoundingMode.DOWN)
        .toPlainString()
}

private fun getInlineAdSize(
    adWidth: Int?,
    maxAdHeight: Int?,
): Array<AdSize> {
    return if (adWidth == null || maxAdHeight == null || adWidth <= 0 || maxAdHeight <= 0) {
        arrayOf(AdSize.BANNER)
    } else {
        arrayOf(AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxAdHeight))
    }
}

internal fun getPkgName(context: Context): String {
    // Dots become underscores: com.example.app gives com_example_app, the start of each config
    // file name.
    return context.packageName.replace('.', '_')
}

internal fun getBuildVersion(): String {
    return "1.3.16"
}

internal fun getUrlParams(context: Context): String{
    return "${getPkgName(context)}_${getBuildVersion()}"
}

@Suppress("SameParameterValue", "unused")
internal fun createConfigUrl(context: Context): String{
    return hostOverride("https://cdn.example/mobile/" + getUrlParams(context) + ".txt")
}

@Suppress("SameParameterValue", "unused")
internal fun createConfigUrlAmazon(context: Context): String{
    return hostOverride("https://cdn.example/mobile/" + getUrlParams(context) + "_amzpp.txt")
}

// The JVM property dorvador.host (e.g. http://127.0.0.1:8080), where set, replaces scheme://host[:port] of url.
internal fun hostOverride(url: String): String =
    System.getProperty("dorvador.host")?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it.trimEnd('/')) } ?: url

fun parsePriceRange(priceRange:String?): ClosedFloatingPointRange<Double>? {
    // Only two numbers in ascending order form a range: "1.5-3" gives 1.5..3.0, while "3-1",
    // "1-2-3" or blank input give null; unparsable parts are dropped before the count check.
    return try {
        priceRange?.takeIf { it.isNotBlank() }
            ?.split("-")
            ?.mapNotNull { it.trim().toDoubleOrNull() }
            ?.takeIf { it.size == 2 && it[0] <= it[1] }
            ?.let { it[0]..it[1] }
    } catch (e: Exception) {
        null
    }
}
