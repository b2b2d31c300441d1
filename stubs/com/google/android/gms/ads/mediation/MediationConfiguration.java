// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationConfiguration), written for this project.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/** One ad-server setup of an adapter, handed to Adapter.initialize: its server parameters. */
public final class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
