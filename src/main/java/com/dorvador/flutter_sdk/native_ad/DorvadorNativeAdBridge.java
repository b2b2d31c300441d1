package com.dorvador.flutter_sdk.native_ad;

import android.content.Context;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.DorvaDorAdLoader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the native ad widgets to the SDK. Dart tells which placement a widget shows with
 * "setPlacement" {widgetId, placementId}; the widget hears "onNativeAdLoaded" {widgetId} or
 * "onNativeAdFailed" {widgetId, code, message}.
 */
public class DorvadorNativeAdBridge implements MethodChannel.MethodCallHandler
{
    private final MethodChannel channel;
    private final Map<String, String> placements = new HashMap<>();

    public DorvadorNativeAdBridge(MethodChannel channel)
    {
        this.channel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        if ("setPlacement".equals(call.method))
        {
            placements.put(call.argument("widgetId"), call.argument("placementId"));
            result.success(null);
        }
        else
        {
            result.notImplemented();
        }
    }

    /** Loads a native ad for the widget's placement; a widget with no placement fails with code 2. */
    void loadNativeAd(Context context, DorvadorNativeMediationAdListener listener)
    {
        String placement = placements.get(listener.widgetId);
        if (placement == null)
        {
            listener.onFailure(new AdError(2, "Placement not found"));
            return;
        }
        DorvaDorAdLoader.Companion.builder().withAdsListener(listener).build()
                .loadAd(AdRequestConfiguration.Companion.builder(context, placement).build());
    }

    void onNativeAdLoaded(String widgetId)
    {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("widgetId", widgetId);
        channel.invokeMethod("onNativeAdLoaded", arguments);
    }

    void onNativeAdFailed(String widgetId, AdError adError)
    {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("widgetId", widgetId);
        arguments.put("code", adError.getCode());
        arguments.put("message", adError.getMessage());
        channel.invokeMethod("onNativeAdFailed", arguments);
    }
}
