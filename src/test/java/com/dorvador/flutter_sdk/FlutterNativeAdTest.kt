/*
 * Tests the Flutter plugin's native ad views. Dart ties a widget id to a placement over the native
 * ad channel, then the registered factory builds the view for that widget id. The plugin reports
 * the load result back on the same channel, keyed by widgetId. start() runs StandInAds, attaches
 * the plugin and installs a Dart-side handler that records every call into heard in order and
 * answers null. Tests then filter heard by widget.
 */
package com.dorvador.flutter_sdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvador.sdk.mediation.StandInAds
import com.dorvador.sdk.mediation.TestHost
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Plays the Flutter engine (binding, view registry) and the Dart side of the native ad channel. */
@RunWith(RobolectricTestRunner::class)
class FlutterNativeAdTest {
    private val messenger = BinaryMessenger()
    private val registry = PlatformViewRegistry()
    private val heard = mutableListOf<MethodCall>()
    /**
     * The Dart end of the channel, so the test sends calls and receives them the way Dart does.
     */
    private val dart = MethodChannel(messenger.dartEnd(), DorvadorFlutterSdkPlugin.NATIVE_AD_CHANNEL)

    @Before
    fun start() {
        StandInAds.start()
        DorvadorFlutterSdkPlugin().onAttachedToEngine(FlutterPluginBinding(TestHost.context, messenger, registry))
        dart.setMethodCallHandler { call, result -> heard += call; result.success(null) }
    }

    /** Dart's part: names the widget's placement (unless null), then the engine creates its platform view. */
    private fun widget(widgetId: String, placementId: String?): ViewGroup {
        // Sent before the view is created; with a null placement nothing is sent, which is the
        // case the no-fill test checks last.
        placementId?.let { dart.invokeMethod("setPlacement", mapOf("widgetId" to widgetId, "placementId" to it)) }
        val view = registry.getFactory(DorvadorFlutterSdkPlugin.NATIVE_AD_VIEW_TYPE)
            .create(TestHost.context, 0, mapOf("widgetId" to widgetId)).view as ViewGroup
        // Waits until the plugin has reported a load or a failure for this widget, so callers can
        // assert right away.
        TestHost.idleUntil { heard.any { it.argument<String>("widgetId") == widgetId } }
        return view
    }

    private fun heardBy(widgetId: String) = heard.filter { it.argument<String>("widgetId") == widgetId }.map { it.method }

    private fun ViewGroup.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun eachWidgetShowsItsOwnNativeAdAndHearsOfTheLoad() {
        val first = widget("w1", "dv_native")
        val second = widget("w2", "dv_native_2")
        assertEquals(listOf("Fresh figs", "Picked today", "Order"),
            listOf(first.text(R.id.titleTextView), first.text(R.id.bodyTextView), first.text(R.id.ctaButton)))
        assertEquals("Ripe plums", second.text(R.id.titleTextView))
        // Each widget hears exactly one callback, and only about its own widget id.
        assertEquals(listOf("onNativeAdLoaded"), heardBy("w1"))
        assertEquals(listOf("onNativeAdLoaded"), heardBy("w2"))
        // The view is attached inside an activity's content at 600x900, and only then is the media
        // image checked.
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(FrameLayout(TestHost.context).apply { addView(first, FrameLayout.LayoutParams(600, 900)) })
        val media = first.findViewById<ViewGroup>(R.id.mediaView)!!
        // The media view holds a container whose first child is an ImageView; the wait ends once
        // its drawable has been set.
        TestHost.idleUntil { ((media.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? ImageView)?.drawable != null }
    }

    @Test
    fun aPlacementWithNoFillTellsTheWidgetAndLeavesTheViewsEmpty() {
        val view = widget("w1", "dv_native_none")
        assertEquals(listOf("onNativeAdFailed"), heardBy("w1"))
        // With no fill the failure carries code 3, and the text views and the media view are left
        // empty.
        assertEquals(3, heard.single().argument<Int>("code"))
        assertEquals(listOf("", "", ""), listOf(view.text(R.id.titleTextView), view.text(R.id.bodyTextView), view.text(R.id.ctaButton)))
        assertEquals(0, view.findViewById<ViewGroup>(R.id.mediaView)!!.childCount)
        // A widget that never named a placement still gets a view and a report, but with code 2
        // instead of 3.
        widget("w9", null)
        assertEquals(2, heard.last().argument<Int>("code"))
    }
}
