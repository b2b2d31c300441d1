// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd), written for this
// project.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.StandInInventory;

/** A full-screen interstitial; served by INTERSTITIAL creatives (see StandInInventory). */
public class InterstitialAd extends StandInFullScreenAd {
    protected InterstitialAd(Creative creative) {
        super(creative);
    }

    /**
     * The context is ignored here, and StandInInventory answers from the ad unit and request,
     * while Google Mobile Ads loads through that context.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandInInventory.answer(adUnitId, request, Creative.Format.INTERSTITIAL,
                creative -> callback.onAdLoaded(new InterstitialAd(creative)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        showFullScreen(activity, null);
    }
}
