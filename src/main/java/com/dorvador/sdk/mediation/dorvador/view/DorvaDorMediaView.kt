/*
 * Shows a MediaContent image by adding an ImageView and loading its URL with Glide when the view
 * attaches to a window, so content must be set before attachment to appear.
 */
package com.dorvador.sdk.mediation.dorvador.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.dpToPx
import com.bumptech.glide.Glide

class DorvaDorMediaView @JvmOverloads constructor(context: Context,
                                  attrs: AttributeSet? = null,
                                  defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var mediaContent: MediaContent? = null

    /**
     * Does nothing when no content was set; content set later only shows on a later attachment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mediaContent?.let {
            val imageView = ImageView(context)
            //set the width height and properties
            imageView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
                // An 8 dp margin on each side, converted to pixels for the device density.
                marginStart = context.dpToPx(8)
                marginEnd = context.dpToPx(8)
            }

            //add the image view
            addView(imageView)
            Glide.with(context.applicationContext).load(it.imageUrl)
                .into(imageView)
        }
    }

    /**
     * Only stores the content; nothing is drawn until onAttachedToWindow runs.
     */
    fun setMediaContent(mediaContent: MediaContent) {
        this.mediaContent = mediaContent
    }
}
