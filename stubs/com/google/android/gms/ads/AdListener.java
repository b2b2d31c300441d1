// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), written for this project.
package com.google.android.gms.ads;

/** Events of a banner view or of an AdLoader's ads; each method is a hook for a subclass. */
public abstract class AdListener {
    public void onAdLoaded() {
        // hook
    }

    public void onAdFailedToLoad(LoadAdError error) {
        // hook
    }

    public void onAdImpression() {
        // hook
    }

    public void onAdClicked() {
        // hook
    }
}
