// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.InitializationCompleteCallback), written for this project.
package com.google.android.gms.ads.mediation;

/** Told by an adapter whether its initialization succeeded. */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
