// Stand-in for Google Mobile Ads (com.google.android.gms.ads.appopen.AppOpenAd), written for this project.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.StandInInventory;

/** An app-open ad; served by APP_OPEN creatives (see StandInInventory). */
public final class AppOpenAd extends StandInFullScreenAd {
    /** Answers AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd(Creative creative) {
        super(creative);
    }

    /**
     * This stub ignores context and answers from StandInInventory, unlike the SDK, which fetches
     * the ad over the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        StandInInventory.answer(adUnitId, request, Creative.Format.APP_OPEN,
                creative -> callback.onAdLoaded(new AppOpenAd(creative)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        showFullScreen(activity, null);
    }
}
