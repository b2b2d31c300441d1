// Stand-in for Google Mobile Ads
// (com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback), written for this project.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

/** Answers AdManagerInterstitialAd.load. */
public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
