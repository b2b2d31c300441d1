// Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager.AdManagerAdView), written for this
// project.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.StandInInventory;

/**
 * A banner view; served by BANNER creatives. Once loaded it records its impression (AdListener.onAdImpression,
 * then the paid event) the first time it is attached to a window or on recordManualImpression(), and
 * performClick() fires AdListener.onAdClicked.
 */
public final class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private Creative creative;
    private boolean impressionRecorded;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
    }

    /** The size the loaded banner takes: the first of the sizes set, null before a load. */
    public AdSize getAdSize() {
        return creative == null || adSizes.length == 0 ? null : adSizes[0];
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdManagerAdRequest request) {
        StandInInventory.answer(adUnitId, request, Creative.Format.BANNER, creative -> {
            showCreative(creative);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** Stand-in plumbing: shows a creative the AdLoader has fetched for this view. */
    public void showCreative(Creative creative) {
        this.creative = creative;
        impressionRecorded = false;
        AdSize size = getAdSize();
        if (size != null) {
            setMinimumWidth(size.getWidthInPixels(getContext()));
            setMinimumHeight(size.getHeightInPixels(getContext()));
        }
        if (isAttachedToWindow()) {
            recordManualImpression();
        }
    }

    public void recordManualImpression() {
        if (creative == null || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        // read after onAdImpression: the callers attach their paid listener there
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(creative.toAdValue());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordManualImpression();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (creative == null) {
            return false;
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
        return true;
    }

    public void destroy() {
        creative = null;
        adListener = null;
        onPaidEventListener = null;
    }
}
