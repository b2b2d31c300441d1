// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd), written for this project.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.StandInInventory;

/** A rewarded ad; served by REWARDED creatives, whose reward the listener gets when the ad is dismissed. */
public final class RewardedAd extends StandInFullScreenAd {
    private RewardedAd(Creative creative) {
        super(creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInInventory.answer(adUnitId, request, Creative.Format.REWARDED,
                creative -> callback.onAdLoaded(new RewardedAd(creative)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showFullScreen(activity, listener);
    }
}
