package com.brarato.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getString
import com.brarato.ui.widget.XWebView

/** Shows the web page of the intent's data, or of its "web" extra under the "title" extra. */
class WebActivity : BaseActivity() {
    private val webView: XWebView get() = findViewById(R.id.webView)

    override fun buildView() = R.layout.activity_webview_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(intent.getString("title"))
        // Opened by its route, the intent's data is the route and the page comes in the arguments.
        val url = intent.getString("web").ifEmpty { null } ?: intent.dataString?.takeUnless { it.startsWith("yxr2b:") } ?: return
        webView.load(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
