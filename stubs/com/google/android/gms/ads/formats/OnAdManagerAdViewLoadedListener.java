// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener),
// written for this project.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/** Given the banner view an AdLoader loaded. */
public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
