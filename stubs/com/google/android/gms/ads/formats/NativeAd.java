// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd, the older native ad type
// whose Image the mediation mappers use), written for this project.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** Holds the image type of mediated native ads (UnifiedNativeAdMapper's icon and images). */
public abstract class NativeAd {
    /** An image asset: its drawable, where it comes from and its scale. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
