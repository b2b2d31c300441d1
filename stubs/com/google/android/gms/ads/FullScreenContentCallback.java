// Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback), written for this
// project.
package com.google.android.gms.ads;

/**
 * Events of a shown full-screen ad, in this order: onAdShowedFullScreenContent, onAdImpression, then
 * onAdClicked (StandInInventory.clickShownAd) and onAdDismissedFullScreenContent (dismissShownAd). Each
 * method is a hook for a subclass.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
        // hook
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
        // hook
    }

    public void onAdImpression() {
        // hook
    }

    public void onAdClicked() {
        // hook
    }

    public void onAdDismissedFullScreenContent() {
        // hook
    }
}
