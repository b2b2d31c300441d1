// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What an adapter's interstitial load gets. */
public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
