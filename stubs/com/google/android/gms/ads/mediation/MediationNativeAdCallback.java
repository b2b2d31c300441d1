// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationNativeAdCallback), written for this project.
package com.google.android.gms.ads.mediation;

/** What an adapter reports about a native ad it served. */
public interface MediationNativeAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}
