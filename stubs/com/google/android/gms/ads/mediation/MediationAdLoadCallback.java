// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAdLoadCallback), written for this project.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** Answers an adapter's load: onSuccess returns the callback the adapter reports the ad's events to. */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError error);
}
