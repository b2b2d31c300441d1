// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.MediationBannerAd), written for this project.
package com.google.android.gms.ads.mediation;

import android.view.View;

/** A banner an adapter loaded: the view to show. */
public interface MediationBannerAd {
    View getView();
}
