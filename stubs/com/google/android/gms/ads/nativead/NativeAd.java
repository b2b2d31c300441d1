// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd), written for this project.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.Creative;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native ad an AdLoader loaded from a NATIVE creative. It records its impression once (the loader's
 * AdListener.onAdImpression, then the paid event) when its NativeAdView is attached to a window, and a
 * click on that view or on one of its asset views fires AdListener.onAdClicked. Nothing fires after destroy.
 */
public final class NativeAd {
    /** Given each native ad an AdLoader loads. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /** An image asset: its drawable (the stand-in downloads none), where it comes from and its scale. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    private final Creative creative;
    private final AdListener adListener;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Stand-in plumbing: made by AdLoader from the creative it fetched. */
    public NativeAd(Creative creative, AdListener adListener) {
        this.creative = creative;
        this.adListener = adListener;
        this.icon = image(creative.iconUri);
        for (String uri : creative.imageUris) {
            images.add(image(uri));
        }
    }

    public String getHeadline() {
        return creative.headline;
    }

    public String getBody() {
        return creative.body;
    }

    public String getCallToAction() {
        return creative.callToAction;
    }

    public String getAdvertiser() {
        return creative.advertiser;
    }

    public Double getStarRating() {
        return creative.starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return Collections.unmodifiableList(images);
    }

    public MediaContent getMediaContent() {
        return mediaContent(creative);
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        adListener.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(creative.toAdValue());
        }
    }

    void recordClick() {
        if (!destroyed) {
            adListener.onAdClicked();
        }
    }

    /** An image of the given address, null without one. */
    static Image image(String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return null;
            }

            @Override
            public Uri getUri() {
                return parsed;
            }

            @Override
            public double getScale() {
                return 1.0;
            }
        };
    }

    static MediaContent mediaContent(Creative creative) {
        return new MediaContent() {
            @Override
            public float getAspectRatio() {
                return creative.aspectRatio;
            }

            @Override
            public boolean hasVideoContent() {
                return creative.hasVideoContent;
            }
        };
    }
}
