// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationAdConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * What an adapter's load gets: the context and the server parameters of the ad-server line (a custom
 * event's parameter string under the key "parameter").
 */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
