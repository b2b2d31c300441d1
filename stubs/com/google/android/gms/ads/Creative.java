// Stand-in for Google Mobile Ads, written for this project: NOT part of the real SDK. One ad of the
// stand-in's inventory (see StandInInventory).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad that StandInInventory serves for an ad unit. Its format decides which loads it answers: a load
 * of another format answers no fill. Fields are plain: set those the ad shows, e.g. in Kotlin
 * {@code Creative(Creative.Format.NATIVE).apply { headline = "H"; valueMicros = 1_500_000 }}.
 */
public final class Creative {
    public enum Format { BANNER, NATIVE, CUSTOM_FORMAT, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, APP_OPEN }

    public final Format format;

    // native ad assets
    public String headline;
    public String body;
    public String callToAction;
    public String advertiser;
    public String iconUri;
    public final List<String> imageUris = new ArrayList<>();
    public Double starRating;
    public boolean hasVideoContent;
    public float aspectRatio;

    // custom-format ad: its format id and its assets by name
    public String customFormatId;
    public final Map<String, String> textAssets = new LinkedHashMap<>();
    public final Map<String, String> imageAssets = new LinkedHashMap<>();

    // rewarded and rewarded interstitial ads
    public String rewardType = "";
    public int rewardAmount;

    // the value each impression reports to OnPaidEventListener
    public long valueMicros;
    public String currencyCode = "USD";
    public int precisionType = AdValue.PrecisionType.PRECISE;

    public Creative(Format format) {
        this.format = format;
    }

    public AdValue toAdValue() {
        return new AdValue(precisionType, currencyCode, valueMicros);
    }
}
