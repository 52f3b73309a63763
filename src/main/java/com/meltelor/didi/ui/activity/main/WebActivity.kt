/*
 * Shows the URL from the "url" extra in a WebView and routes links that should leave it. Every
 * resource request is scanned for Play Store links, which go to launchStore. Page navigations stay
 * in the WebView for http and https, go to the store for market links, or open any other scheme
 * through an ACTION_VIEW intent. Each hand-off sets finishOnResume, which onResume consumes to
 * close the screen when the user returns.
 */
package com.meltelor.didi.ui.activity.main

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.utils.buildPlayStoreUrl
import com.meltelor.didi.utils.getQueryString
import com.meltelor.didi.utils.openLink

/**
 * In-app WebView screen for the URL passed in the "url" extra. Handles outbound
 * links by either opening them in another app or the Play Store.
 *
 * Note: after launching an external app the activity finishes on resume.
 */
class WebActivity : BaseActivity() {

    /**
     * Set whenever control passes to another app or to the store; onResume clears it and finishes
     * the activity once the user comes back.
     */
    private var finishOnResume = false

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initViews() {
        // Initialize webview settings
        setupWebView()

        // Set webview client to handle web related requests
        findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Forwards to the String overload, so every request URL, including images and
                // scripts, is checked the same way.
                return shouldInterceptRequest(view, request.url.toString())
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // This runs off the UI thread for each resource. A store link starts the store as
                // a side effect, while the request itself still loads normally through super.
                handleStoreUrl(url)
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    // Returning true tells the WebView not to load the URL on its own, which is
                    // why http and https links are loaded here explicitly to keep them in the
                    // WebView.
                    when {
                        url.startsWith("http:") || url.startsWith("https:") -> {
                            // Web links stay inside the WebView.
                            view.loadUrl(url)
                        }

                        url.contains("market://details") -> {
                            launchStore(url)
                        }

                        else -> {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector leaves the intent resolved only by
                            // its action, its data and the BROWSABLE category.
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                            finishOnResume = true
                        }
                    }
                    return true
                } catch (e: Exception) {
                    // A failure, such as no app handling the scheme, returns false so the WebView
                    // attempts the URL itself, and finishOnResume stays unchanged.
                    return false
                }
            }
        }

        // Get the url intent and load it on webview activity
        val url = intent.getStringExtra("url")
        // isEmpty covers both null and the empty string, so the non-null assertion below only runs
        // on a real value; with no extra, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.web).loadUrl(url!!)
        }
    }

    /**
     * Play Store links are handed to the store instead of being shown in the WebView.
     */
    private fun handleStoreUrl(link: String) {
        // Both patterns are matched as substrings anywhere in the URL, so they also match when
        // they appear inside a query string.
        if (link.contains("https://play.google.com/store/apps/details")) {
            launchStore(link)
        } else if (link.contains("market://details")) {
            launchStore(link)
        }
    }

    private fun launchStore(link: String) {
        val query = getQueryString(link)
        val storeUrl = buildPlayStoreUrl(this, query)
        openLink(this, storeUrl)
        finishOnResume = true
    }

    /**
     * Configures the WebView for a content viewer experience.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        val settings: WebSettings = findViewById<WebView>(R.id.web).settings
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        settings.defaultTextEncodingName = "UTF-8"
        // LOAD_NO_CACHE fetches every page from the network instead of reusing cached copies.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.builtInZoomControls = false
        settings.setSupportMultipleWindows(true)
        // Together with loadWithOverviewMode, pages follow their viewport tag and open zoomed out
        // to fit the screen width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.pluginState = WebSettings.PluginState.ON
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
    }

    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            finishOnResume = false
            finish()
        }
    }

    /** Custom Back button behavior to navigate history inside the webview instead of finishing the activity. */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web).canGoBack()) {
            findViewById<WebView>(R.id.web).goBack()
        } else {
            // No history left, so close the screen
            finish()
        }
    }
}
