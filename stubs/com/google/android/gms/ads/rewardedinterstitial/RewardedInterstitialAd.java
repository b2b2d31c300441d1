// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd),
// written for this project.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.StandInInventory;

/**
 * A rewarded interstitial; served by REWARDED_INTERSTITIAL creatives, whose reward the listener gets when
 * the ad is dismissed.
 */
public final class RewardedInterstitialAd extends StandInFullScreenAd {
    private RewardedInterstitialAd(Creative creative) {
        super(creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        StandInInventory.answer(adUnitId, request, Creative.Format.REWARDED_INTERSTITIAL,
                creative -> callback.onAdLoaded(new RewardedInterstitialAd(creative)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showFullScreen(activity, listener);
    }
}
