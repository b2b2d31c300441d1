// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError), written for this project.
package com.google.android.gms.ads;

/** The error a failed load reports (code AdRequest.ERROR_CODE_NO_FILL when the inventory has no ad). */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
