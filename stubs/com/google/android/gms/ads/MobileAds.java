// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/** Starts the SDK and keeps its initialization status. */
public final class MobileAds {
    private static final String TAG = "MobileAds";
    private static volatile InitializationStatus initializationStatus;

    private MobileAds() {
    }

    /**
     * Answers on the main looper with a status whose adapter map holds this SDK
     * ("com.google.android.gms.ads.MobileAds") as READY; a later call answers with the same status.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initializationStatus == null) {
                int latency = (int) (SystemClock.elapsedRealtime() - start);
                Map<String, AdapterStatus> statuses = Collections.singletonMap(MobileAds.class.getName(),
                        new AdapterStatus(AdapterStatus.State.READY, "Ready", latency));
                initializationStatus = new InitializationStatus(statuses);
            }
            if (listener != null) {
                listener.onInitializationComplete(initializationStatus);
            }
        });
    }

    /** Null until initialize has answered. */
    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    /** Lets the web view's ads be measured; warns when it lacks JavaScript, which that needs. */
    public static void registerWebView(WebView webView) {
        if (!webView.getSettings().getJavaScriptEnabled()) {
            Log.w(TAG, "registerWebView: JavaScript is not enabled on this WebView");
        }
    }

    static void reset() {
        initializationStatus = null;
    }
}
