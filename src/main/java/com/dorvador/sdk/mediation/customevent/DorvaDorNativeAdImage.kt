/*
 * Wraps a downloaded native-ad image as a Google Mobile Ads NativeAd.Image. The private
 * constructor is called only from downloadImage, after a bitmap has been decoded, so every
 * instance carries a drawable and its source URL.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.formats.NativeAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

class DorvaDorNativeAdImage private constructor(
    private val image: Drawable?,
    private val url: String?
) : NativeAd.Image() {

    override fun getDrawable(): Drawable? = image

    /**
     * A null or empty url maps to Uri.EMPTY instead of being parsed, so this never returns null.
     */
    override fun getUri(): Uri = url?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) } ?: Uri.EMPTY

    /**
     * The scale is fixed at 1.0 for every image.
     */
    override fun getScale(): Double = 1.0

    companion object {
        // Fetches the image on the IO dispatcher; any failure yields null.
        suspend fun downloadImage(context: Context, url: String): DorvaDorNativeAdImage? =
            withContext(Dispatchers.IO) {
                try {
                    // use closes the stream whether decoding returns or throws.
                    URL(url).openStream().use { stream ->
                        // A body that is not an image decodes to null, and so gives null.
                        BitmapFactory.decodeStream(stream)?.let { bitmap ->
                            DorvaDorNativeAdImage(
                                BitmapDrawable(context.resources, bitmap),
                                url
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
    }
}
