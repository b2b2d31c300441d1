// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewFactory: makes the Android view for
// each platform-view widget of one view type.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    private final MessageCodec<Object> createArgsCodec;

    /** createArgsCodec: how the widget's creation params are decoded (a StandardMessageCodec gives a Map). */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    public final MessageCodec<Object> getCreateArgsCodec() {
        return createArgsCodec;
    }

    /** args: the widget's decoded creation params. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
