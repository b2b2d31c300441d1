// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationBannerAdConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What an adapter's banner load gets. */
public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
