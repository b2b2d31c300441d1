// Stand-in for Google Mobile Ads (com.google.android.gms.ads.OnUserEarnedRewardListener), written for this
// project.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told the reward once the user has watched a rewarded ad (StandInInventory.dismissShownAd). */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
