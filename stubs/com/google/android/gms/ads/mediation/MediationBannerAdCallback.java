// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationBannerAdCallback), written for this project.
package com.google.android.gms.ads.mediation;

/** What an adapter reports about a banner ad it served. */
public interface MediationBannerAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}
