/*
 * Shows an interstitial ad's HTML in a full-size WebView and reports clicks and impressions to a
 * listener. Assigning interstitialAd builds a fresh WebView with JavaScript, DOM storage, autoplay
 * media and third-party cookies enabled, and registers it with MobileAds. When the view is
 * attached to a window, that WebView is detached from any earlier parent, loaded with the ad's
 * HTML and added as a child, and an impression is reported. Every link navigation goes to an
 * external activity and counts as a click.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.gms.ads.MobileAds

class DorvadorInterstitialAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cookieManager: CookieManager = CookieManager.getInstance()

    private var webView: WebView? = null

    internal var interstitialAd: InterstitialAd? = null
        set(value) {
            field = value
            // Each assignment, null included, builds a new WebView, so the ad must be set before
            // the view is attached for onAttachedToWindow to show it.
            webView = WebView(context).also { webView ->
                webView.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ).also { p ->
                    p.gravity = Gravity.CENTER
                }
                webView.isVerticalScrollBarEnabled = false
                webView.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                    mediaPlaybackRequiresUserGesture = false
                }
                cookieManager.setAcceptThirdPartyCookies(webView, true)
                cookieManager.acceptThirdPartyCookies(webView)
                cookieManager.setAcceptCookie(true)
                MobileAds.registerWebView(webView)
                webView.webViewClient = object : WebViewClient() {
                    // Returning true keeps every navigation out of the WebView, and the click is
                    // reported even when request is null.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        request?.let { openUrl(it.url.toString()) }
                        listener?.onAdClicked()
                        return true
                    }
                }
            }
        }

    /**
     * Null until setListener is called, so clicks and impressions before then are not reported.
     */
    private var listener: DorvaDorInterstitialViewListener? = null

    internal fun setListener(listener: DorvaDorInterstitialViewListener) {
        this.listener = listener
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Unable to open activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun View?.removeSelf() {
        val view = this ?: return
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
    }

    override fun onAttachedToWindow() {
        webView?.let {
            // addView throws if the child still has a parent, so this lets the same WebView be
            // re-added after a detach and re-attach.
            it.removeSelf()

            // Base64 encoding stops characters such as # or % in the markup from being read as URL
            // syntax by loadData.
            it.loadData(
                Base64.encodeToString(interstitialAd?.htmlContent?.toByteArray(), Base64.DEFAULT),
                "text/html",
                "base64"
            )
            addView(it)
        }
        // Reported on every attach, even when no WebView has been created.
        listener?.onAdImpression()
        super.onAttachedToWindow()
    }
}
