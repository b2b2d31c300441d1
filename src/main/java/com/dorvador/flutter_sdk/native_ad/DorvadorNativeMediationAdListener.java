/*
 * Adapts mediation listener callbacks for subclasses that need to know which widget an ad belongs
 * to, by capturing the widget id at construction and passing it with each loaded ad or failure.
 */
package com.dorvador.flutter_sdk.native_ad;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.MediationAdListener;
import com.dorvador.sdk.mediation.MediationNativeAd;

public abstract class DorvadorNativeMediationAdListener extends MediationAdListener
{

    final String widgetId;
    public DorvadorNativeMediationAdListener(String widgetId)
    {
        this.widgetId = widgetId;
    }

    @Override
    public void onNativeAdLoaded(MediationNativeAd dorvadorNativeAd)
    {
        // The parent handler runs before the widget-aware overload is called.
        super.onNativeAdLoaded(dorvadorNativeAd);
        onNativeAdLoaded(dorvadorNativeAd, widgetId);
    }

    @Override
    public void onFailure(AdError adError)
    {
        onFailure(adError, widgetId);
    }

    public abstract void onNativeAdLoaded(MediationNativeAd dorvadorNativeAd, String widgetId);

    public abstract void onFailure(AdError adError, String widgetId);
}
