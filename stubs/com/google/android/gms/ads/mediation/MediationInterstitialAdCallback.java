// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationInterstitialAdCallback), written for this project.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** What an adapter reports about a full-screen ad it served. */
public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);
}
