// Stand-in for Google Mobile Ads (com.google.android.gms.ads.OnPaidEventListener), written for this project.
package com.google.android.gms.ads;

/** Told the value of each impression, right after the ad's impression event. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
