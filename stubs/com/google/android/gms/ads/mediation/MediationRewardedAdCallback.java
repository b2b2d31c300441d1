// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationRewardedAdCallback), written for this project.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

/** What an adapter reports about a rewarded ad it served. */
public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem reward);
}
