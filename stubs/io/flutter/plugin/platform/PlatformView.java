// Stand-in for Flutter's io.flutter.plugin.platform.PlatformView: an Android view shown inside a
// Flutter widget.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    /** Called by the engine when the widget goes away. */
    void dispose();
}
