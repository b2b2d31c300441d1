// Stand-in for Google Mobile Ads
// (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback), written for this
// project.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Answers RewardedInterstitialAd.load. */
public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
