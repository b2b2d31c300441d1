// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationInterstitialAd), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A full-screen ad an adapter loaded, shown on request. */
public interface MediationInterstitialAd {
    void showAd(Context context);
}
