// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader), written for this project.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads, custom-format ads and banner views from one ad unit. The ad unit's creative decides
 * what comes back: a NATIVE creative goes to the forNativeAd listener, a CUSTOM_FORMAT one to the
 * forCustomFormatAd listener of its customFormatId, a BANNER one to the forAdManagerAdView listener (a view
 * sized to the first given size, reporting to the loader's AdListener until given another). A creative no
 * listener takes, or none, fails the load with no fill. Events of the loaded ads go to the AdListener.
 */
public final class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customFormatListeners;
    private final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners;
    private final OnAdManagerAdViewLoadedListener adManagerAdViewListener;
    private final AdSize[] adManagerAdViewSizes;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.customFormatListeners = new HashMap<>(builder.customFormatListeners);
        this.customClickListeners = new HashMap<>(builder.customClickListeners);
        this.adManagerAdViewListener = builder.adManagerAdViewListener;
        this.adManagerAdViewSizes = builder.adManagerAdViewSizes;
        this.adListener = builder.adListener;
    }

    /**
     * Serves the ad unit's creative from StandInInventory, not over the network as Google Mobile
     * Ads does.
     */
    public void loadAd(AdRequest request) {
        StandInInventory.answer(adUnitId, request, null, this::deliver, adListener::onAdFailedToLoad);
    }

    private void deliver(Creative creative) {
        if (creative.format == Creative.Format.NATIVE && nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded(new NativeAd(creative, adListener));
        } else if (creative.format == Creative.Format.CUSTOM_FORMAT
                && customFormatListeners.containsKey(creative.customFormatId)) {
            customFormatListeners.get(creative.customFormatId).onCustomFormatAdLoaded(new NativeCustomFormatAd(
                    creative, adListener, customClickListeners.get(creative.customFormatId)));
        } else if (creative.format == Creative.Format.BANNER && adManagerAdViewListener != null) {
            AdManagerAdView view = new AdManagerAdView(context);
            view.setAdUnitId(adUnitId);
            view.setAdSizes(adManagerAdViewSizes);
            view.setAdListener(adListener);
            view.showCreative(creative);
            adManagerAdViewListener.onAdManagerAdViewLoaded(view);
        } else {
            adListener.onAdFailedToLoad(StandInInventory.noFill());
        }
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customFormatListeners =
                new HashMap<>();
        private final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners = new HashMap<>();
        private OnAdManagerAdViewLoadedListener adManagerAdViewListener;
        private AdSize[] adManagerAdViewSizes = new AdSize[0];
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customFormatListeners.put(customFormatId, loadedListener);
            customClickListeners.put(customFormatId, clickListener);
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            this.adManagerAdViewListener = listener;
            this.adManagerAdViewSizes = adSizes.clone();
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * Ignores the options in this stub; in Google Mobile Ads they change how native ads load,
         * such as media aspect ratio and AdChoices placement.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
