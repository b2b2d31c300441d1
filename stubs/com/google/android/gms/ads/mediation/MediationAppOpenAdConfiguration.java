// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What an adapter's app-open load gets. */
public class MediationAppOpenAdConfiguration extends MediationAdConfiguration {
    public MediationAppOpenAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
