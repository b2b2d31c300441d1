// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAppOpenAd), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A full-screen ad an adapter loaded, shown on request. */
public interface MediationAppOpenAd {
    void showAd(Context context);
}
