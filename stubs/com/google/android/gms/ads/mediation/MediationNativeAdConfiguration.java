// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationNativeAdConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What an adapter's native load gets. */
public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
