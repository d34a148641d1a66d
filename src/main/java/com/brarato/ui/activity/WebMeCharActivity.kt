/*
 * Shows a chat web page in an XWebView and closes the screen when the page reports, through the
 * JSMeiqiaBridge JavaScript object, that it became invisible. Back steps through the web history
 * before leaving, and the view is torn down once the activity is destroyed.
 */
package com.brarato.ui.activity

import android.os.Bundle
import android.webkit.JavascriptInterface

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ui.widget.XWebView

class WebMeCharActivity : BaseActivity() {

    /**
     * Not cached, so each access calls findViewById again.
     */
    private val webView: XWebView
        get() = findViewById(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("客服")
        start()
    }

    private fun start() {
        val url = "https://chat.app.example/meiqia.html"

        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun visibilityChanged(visibility: String) {
                // Only the exact string "invisible" finishes the activity; any other value is
                // ignored.
                if (visibility == "invisible") {
                    finish()
                }
            }
        }, "JSMeiqiaBridge")

        // The millisecond timestamp makes every load a distinct URL, so a cached copy of the page
        // is not reused.
        webView.load("$url?t=${System.currentTimeMillis()}")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.removeAllViews()
        webView.destroy()
    }

    override fun buildView(): Int {
        return R.layout.activity_webview_layout
    }
}
