package com.brarato.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** A WebView with JavaScript and DOM storage on that keeps navigation inside itself. */
@SuppressLint("SetJavaScriptEnabled")
class XWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    fun load(url: String) = loadUrl(url)

    /** Loads [url]; every link the page opens goes to [intercept] instead of loading by itself. */
    fun loadIntercept(url: String, intercept: (view: WebView?, url: String) -> Unit) {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                intercept(view, request.url.toString())
                return true
            }
        }
        loadUrl(url)
    }
}
