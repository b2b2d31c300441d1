/*
 * Backs one Flutter native ad widget with an Android view. The constructor inflates the skeleton
 * layout and starts the load at once through the bridge, keyed by widget id. On success the ad is
 * bound into the skeleton and Dart is told; on failure only Dart is told and the skeleton stays as
 * it is. dispose releases the ad if one arrived.
 */
package com.dorvador.flutter_sdk.native_ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvador.flutter_sdk.R;
import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.MediationNativeAd;

import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

/**
 * One native ad widget: loads a native ad for its widget's placement and shows it in the
 * native_ad_skeleton_container layout, held in a container that the ad's trackViews may re-wrap.
 */
public class DorvadorNativeAds implements PlatformView
{
    private final FrameLayout container;
    private MediationNativeAd nativeAd;

    public DorvadorNativeAds(Context context, String widgetId, DorvadorNativeAdBridge bridge)
    {
        container = new FrameLayout(context);
        // Attaching to the container lets show find the skeleton's views with
        // container.findViewById.
        LayoutInflater.from(context).inflate(R.layout.native_ad_skeleton_container, container, true);
        bridge.loadNativeAd(context, new DorvadorNativeMediationAdListener(widgetId)
        {
            @Override
            public void onNativeAdLoaded(MediationNativeAd dorvadorNativeAd, String widgetId)
            {
                // The views are filled before Dart hears onNativeAdLoaded, so the widget already
                // has content when it reacts.
                show(dorvadorNativeAd);
                bridge.onNativeAdLoaded(widgetId);
            }

            @Override
            public void onFailure(AdError adError, String widgetId)
            {
                bridge.onNativeAdFailed(widgetId, adError);
            }
        });
    }

    private void show(MediationNativeAd ad)
    {
        // Kept only so dispose can destroy it; a widget disposed before its load finishes has
        // nothing to destroy.
        nativeAd = ad;
        TextView headline = container.findViewById(R.id.titleTextView);
        TextView body = container.findViewById(R.id.bodyTextView);
        TextView cta = container.findViewById(R.id.ctaButton);
        View media = ad.getMediaView();
        if (media != null)
        {
            // A View can have only one parent, so addView would throw if the media view were still
            // attached elsewhere.
            if (media.getParent() instanceof ViewGroup) ((ViewGroup) media.getParent()).removeView(media);
            ((ViewGroup) container.findViewById(R.id.mediaView)).addView(media);
        }
        // These keys are the ones MediationNativeAdMapper.trackViews reads to set the headline,
        // body and call-to-action text.
        Map<String, View> views = new HashMap<>();
        views.put("headline", headline);
        views.put("body", body);
        views.put("cta", cta);
        ad.trackViews(container, container.findViewById(R.id.iconLogoImageView), views);
    }

    @Override
    public View getView()
    {
        return container;
    }

    @Override
    public void dispose()
    {
        // Before a load succeeds nativeAd is null and nothing is destroyed.
        if (nativeAd != null) nativeAd.destroy();
    }
}
