/*
 * Describes one ad request for a placement, assembled through a Builder that collects targeting
 * key-value pairs, an adaptive banner size, a publisher-provided id and a bid price range. Callers
 * get the Builder from builder(), chain setters that each return the same Builder, then call
 * build() to create the request.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.text.TextUtils

class AdRequestConfiguration private constructor(
    val context: Context,
    val placement: String,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String,String> = emptyMap(),
    val adaptiveAdWidth: Int? = null,
    val adaptiveAdHeight: Int? = null,
    val adaptiveType: String? = null,
    internal val fromCustomAdapter: Boolean = false,
    internal val yieldGroupBidPriceRange: String? = null
){
  companion object {
    fun builder(context: Context, placement: String): Builder {
      return Builder(context, placement)
    }
  }

  /**
   * Every pending value starts empty, null or false, so build() also works when no setter was
   * called.
   */
  class Builder(private val context: Context, private val placement: String) {
    private var customTargetingValues: MutableMap<String,String> = mutableMapOf()
    private var adaptiveAdWidth: Int? = null
    private var adaptiveAdHeight: Int? = null
    private var adaptiveType: String? = null
    private var fromCustomAdapter = false
    private var publisherProvidedId: String? = null
    private var yieldGroupBidPriceRange: String? = null

    fun addCustomTargetingValue(key: String, value: String): Builder {
      // Setting an existing key again replaces its earlier value.
      customTargetingValues[key] = value
      return this
    }

    fun addCustomTargetingValue(key: String, values: List<String>): Builder {
      // Several values become one comma-separated string, so ["a", "b"] is stored as "a,b" under
      // the key.
      customTargetingValues[key] = TextUtils.join(",", values)
      return this
    }

    fun addCurrentOrientationInlineAdaptiveBannerAdSize(width: Int): Builder {
      // The three adaptive size methods share adaptiveType and adaptiveAdWidth, so whichever is
      // called last decides the size type and width.
      this.adaptiveType = "CurrentOrientationInline"
      this.adaptiveAdWidth = width
      return this
    }

    fun addAnchoredAdaptiveBannerAdSize(width: Int): Builder {
      this.adaptiveType = "Anchored"
      this.adaptiveAdWidth = width
      return this
    }

    fun addInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int): Builder {
      this.adaptiveType = "Inline"
      this.adaptiveAdWidth = width
      // Only the inline size sets a height; the other adaptive methods leave it unchanged.
      this.adaptiveAdHeight = maxHeight
      return this
    }

    fun publisherProvidedId(publisherProvidedId: String?):Builder {
      this.publisherProvidedId = publisherProvidedId
      return this
    }

    /**
     * Internal, so only code in this module can mark a request as coming from a custom adapter.
     */
    internal fun fromCustomAdapter(fromCustomAdapter: Boolean):Builder {
      this.fromCustomAdapter = fromCustomAdapter
      return this
    }

    fun yieldGroupBidPriceRange(yieldGroupBidPriceRange: String?):Builder {
      this.yieldGroupBidPriceRange = yieldGroupBidPriceRange
      return this
    }

    fun build(): AdRequestConfiguration {
      return AdRequestConfiguration(
        context = context,
        placement = placement,
        customTargetingValues = customTargetingValues,
        adaptiveAdWidth = adaptiveAdWidth,
        adaptiveAdHeight = adaptiveAdHeight,
        adaptiveType = adaptiveType,
        publisherProvidedId = publisherProvidedId,
        fromCustomAdapter = fromCustomAdapter,
        yieldGroupBidPriceRange = yieldGroupBidPriceRange
      )
    }
  }
}
