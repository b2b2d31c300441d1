// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize), written for this project.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in density-independent pixels. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /** Keeps the 320x50 proportion, between 50 and 90 dp high and at most 15% of the screen height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.min(Math.max(Math.round(width * 50f / 320f), 50), 90);
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        if (screenHeight > 0) {
            height = Math.min(height, Math.max(50, screenHeight * 15 / 100));
        }
        return new AdSize(width, height);
    }

    /** An inline banner may be as high as the screen in its current orientation. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return getInlineAdaptiveBannerAdSize(width, context.getResources().getConfiguration().screenHeightDp);
    }

    /** An inline banner is at least 50 dp high and at most maxHeight. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, Math.max(maxHeight, 50));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
