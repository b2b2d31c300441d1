// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback), written for this project.
package com.google.android.gms.ads;

/** Answers one full-screen load: the loaded ad or the load error. Each method is a hook for a subclass. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
        // hook
    }

    public void onAdFailedToLoad(LoadAdError error) {
        // hook
    }
}
