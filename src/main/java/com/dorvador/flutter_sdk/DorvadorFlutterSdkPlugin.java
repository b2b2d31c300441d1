/*
 * Starts the plug-in on each Flutter engine attach: one method channel and one native ad bridge,
 * shared by every native ad view made for that engine.
 */
package com.dorvador.flutter_sdk;

import com.dorvador.flutter_sdk.native_ad.DorvadorNativeAdBridge;
import com.dorvador.flutter_sdk.native_ad.DorvadorNativeAdViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plug-in's start: registers the native ad platform view and the channel its widgets talk over.
 */
public class DorvadorFlutterSdkPlugin implements FlutterPlugin
{
    /**
     * Must match the view type the Dart widget asks for.
     */
    public static final String NATIVE_AD_VIEW_TYPE = "com.dorvador.flutter_sdk/native_ad_view";
    public static final String NATIVE_AD_CHANNEL = "com.dorvador.flutter_sdk/native_ad";

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding)
    {
        // The bridge constructor makes itself this channel's handler.
        channel = new MethodChannel(binding.getBinaryMessenger(), NATIVE_AD_CHANNEL);
        binding.getPlatformViewRegistry().registerViewFactory(NATIVE_AD_VIEW_TYPE,
                new DorvadorNativeAdViewFactory(new DorvadorNativeAdBridge(channel)));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding)
    {
        // Clearing the handler stops the bridge receiving Dart calls after detach.
        channel.setMethodCallHandler(null);
    }
}
