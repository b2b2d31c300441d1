// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardItem), written for this project.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned: an amount of a type, from the ad's creative. */
public interface RewardItem {
    int getAmount();

    String getType();
}
