// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MediaContent), written for this project.
package com.google.android.gms.ads;

/** The main media of a native ad, taken from its creative. */
public interface MediaContent {
    /** Width over height; 0 when the creative gives none. */
    float getAspectRatio();

    boolean hasVideoContent();
}
