// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerInterstitialAd), written for
// this project.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.StandInInventory;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager interstitial; served by INTERSTITIAL creatives (see StandInInventory). */
public final class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(Creative creative) {
        super(creative);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        StandInInventory.answer(adUnitId, request, Creative.Format.INTERSTITIAL,
                creative -> callback.onAdLoaded(new AdManagerInterstitialAd(creative)), callback::onAdFailedToLoad);
    }
}
