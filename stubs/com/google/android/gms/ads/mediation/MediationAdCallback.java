// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAdCallback), written for this project.
package com.google.android.gms.ads.mediation;

/** What an adapter reports about an ad it served. */
public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
