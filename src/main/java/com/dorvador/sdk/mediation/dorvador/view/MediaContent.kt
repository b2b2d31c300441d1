package com.dorvador.sdk.mediation.dorvador.view

/**
 * Represents the media content associated with the native ad units.
 *
 * @property width Optional width of the media asset.
 * @property height Optional height of the media asset.
 * @property imageUrl The URL of the image.
 */
data class MediaContent(
    val width: Int? = null,
    val height: Int? = null,
    val imageUrl: String
)
