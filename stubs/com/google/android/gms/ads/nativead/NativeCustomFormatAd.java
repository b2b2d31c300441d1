// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeCustomFormatAd), written for this
// project.
package com.google.android.gms.ads.nativead;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.MediaContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom-format native ad an AdLoader loaded from a CUSTOM_FORMAT creative: its text and image assets by
 * name. recordImpression() fires the loader's AdListener.onAdImpression once; performClick(asset) tells the
 * custom click listener (if one was given) and fires AdListener.onAdClicked. Nothing fires after destroy.
 */
public final class NativeCustomFormatAd {
    /** Given each custom-format ad an AdLoader loads. */
    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    /** Told which asset of a custom-format ad was clicked. */
    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }

    /** Open Measurement of the ad's display: measures the view it is given, once started. */
    public interface DisplayOpenMeasurement {
        void setView(View view);

        /** Starts measuring; false when no view was set. */
        boolean start();
    }

    private final Creative creative;
    private final AdListener adListener;
    private final OnCustomClickListener clickListener;
    private View measuredView;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Stand-in plumbing: made by AdLoader from the creative it fetched. */
    public NativeCustomFormatAd(Creative creative, AdListener adListener, OnCustomClickListener clickListener) {
        this.creative = creative;
        this.adListener = adListener;
        this.clickListener = clickListener;
    }

    public String getCustomFormatId() {
        return creative.customFormatId;
    }

    public List<String> getAvailableAssetNames() {
        List<String> names = new ArrayList<>(creative.textAssets.keySet());
        names.addAll(creative.imageAssets.keySet());
        return names;
    }

    public CharSequence getText(String assetName) {
        return creative.textAssets.get(assetName);
    }

    public NativeAd.Image getImage(String assetName) {
        return NativeAd.image(creative.imageAssets.get(assetName));
    }

    public MediaContent getMediaContent() {
        return NativeAd.mediaContent(creative);
    }

    public DisplayOpenMeasurement getDisplayOpenMeasurement() {
        return new DisplayOpenMeasurement() {
            @Override
            public void setView(View view) {
                measuredView = view;
            }

            @Override
            public boolean start() {
                return measuredView != null && !destroyed;
            }
        };
    }

    public void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        adListener.onAdImpression();
    }

    public void performClick(String assetName) {
        if (destroyed) {
            return;
        }
        if (clickListener != null) {
            clickListener.onCustomClick(this, assetName);
        }
        adListener.onAdClicked();
    }

    public void destroy() {
        destroyed = true;
        measuredView = null;
    }
}
