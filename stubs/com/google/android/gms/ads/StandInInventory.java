// Stand-in for Google Mobile Ads, written for this project: NOT part of the real SDK. The ads the
// stand-in serves, supplied by the tests and the example, and the hooks that play the user's part.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The stand-in's ad server. Tests and the example put a Creative per ad unit id; every load (banner
 * view, AdLoader, interstitial, rewarded, rewarded interstitial, app open) answers later on the main
 * looper: with the ad unit's creative when its format fits the load, otherwise with a LoadAdError of code
 * AdRequest.ERROR_CODE_NO_FILL (3). Under Robolectric run the main looper (shadowOf(getMainLooper()).idle())
 * to get the answers.
 *
 * <p>Playing the user: a shown full-screen ad fires showed and impression by itself; clickShownAd and
 * dismissShownAd click and close it (a rewarded ad grants its reward first; closeShownAdEarly closes it
 * without the reward). Banner views record their
 * impression when attached to a window or on recordManualImpression(), and performClick() clicks them.
 * Native ads record their impression when their NativeAdView is attached with the ad set, and a click on
 * the NativeAdView or one of its asset views clicks them. Custom-format ads use their own
 * recordImpression() and performClick(asset).
 */
public final class StandInInventory {
    static final String DOMAIN = "com.google.android.gms.ads";

    private static final Map<String, Creative> CREATIVES = new ConcurrentHashMap<>();
    private static final Map<String, AdRequest> REQUESTS = new ConcurrentHashMap<>();
    private static StandInFullScreenAd shownAd;

    private StandInInventory() {
    }

    public static void put(String adUnitId, Creative creative) {
        CREATIVES.put(adUnitId, creative);
    }

    public static void remove(String adUnitId) {
        CREATIVES.remove(adUnitId);
    }

    /** Forgets every creative, request and shown ad, and MobileAds' initialization. */
    public static void clear() {
        CREATIVES.clear();
        REQUESTS.clear();
        shownAd = null;
        MobileAds.reset();
    }

    /** The request of the latest load of this ad unit, or null. */
    public static AdRequest lastRequest(String adUnitId) {
        return REQUESTS.get(adUnitId);
    }

    public static void clickShownAd() {
        showing().click();
    }

    public static void dismissShownAd() {
        close(true);
    }

    /** The user closes the shown ad before a rewarded ad's reward is earned. */
    public static void closeShownAdEarly() {
        close(false);
    }

    private static void close(boolean rewardEarned) {
        StandInFullScreenAd ad = showing();
        shownAd = null;
        ad.dismiss(rewardEarned);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    /**
     * Stand-in plumbing for the loads: answers on the main looper with the ad unit's creative if its format
     * is {@code format} (any format when null), else with no fill.
     */
    public static void answer(String adUnitId, AdRequest request, Creative.Format format,
                              Consumer<Creative> onFill, Consumer<LoadAdError> onFailure) {
        if (adUnitId != null && request != null) {
            REQUESTS.put(adUnitId, request);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Creative creative = adUnitId == null ? null : CREATIVES.get(adUnitId);
            if (creative != null && (format == null || creative.format == format)) {
                onFill.accept(creative);
            } else {
                onFailure.accept(noFill());
            }
        });
    }

    static void onScreen(StandInFullScreenAd ad) {
        shownAd = ad;
    }

    private static StandInFullScreenAd showing() {
        if (shownAd == null) {
            throw new IllegalStateException("no full-screen ad is showing");
        }
        return shownAd;
    }
}
