/*
 * Builds one Flutter platform view per native ad widget: the creation arguments, decoded with the
 * standard message codec, supply a widget id that is passed with the shared bridge to a new
 * DorvadorNativeAds view.
 */
package com.dorvador.flutter_sdk.native_ad;

import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class DorvadorNativeAdViewFactory extends PlatformViewFactory
{
    private final DorvadorNativeAdBridge dorvadorNativeAdBridge;

    public DorvadorNativeAdViewFactory(DorvadorNativeAdBridge dorvadorNativeAdBridge)
    {
        super(StandardMessageCodec.INSTANCE);
        this.dorvadorNativeAdBridge = dorvadorNativeAdBridge;

    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Log.d(getClass().getName(), "create: " + viewId + " Args: " + (args != null ? args.toString() : ""));
        String widgetId = "";
        if (args instanceof Map<?, ?>)
        {
            // A Map without a widgetId key yields the string "null"; when args are null or not a
            // Map, the id stays empty.
            widgetId = String.valueOf(((Map)args).get("widgetId"));
        }
        return new DorvadorNativeAds(context, widgetId, dorvadorNativeAdBridge);
    }
}
