/*
 * Groups the optional event listeners for general, interstitial, rewarded and app-open ads; any
 * may stay null.
 */
package com.dorvador.sdk.mediation

class AdListenersWrapper(
  var adsEventsListener: AdEventsListener? = null,
  var interstitialAdEventsListener: InterstitialAdEventsListener? = null,
  var rewardedAdEventsListener: RewardedAdEventsListener? = null,
  var appOpenAdEventsListener: AppOpenAdEventsListener? = null,
)
