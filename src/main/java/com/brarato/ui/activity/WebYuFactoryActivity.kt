/*
 * Opens a shop web page in an XWebView whose link handler sends links with the alipays: scheme to
 * another app through an intent and loads every other link in the same view. A list of payment
 * links already launched lives in start's closure for the life of the activity. It decides whether
 * a link is launched or treated as a repeat, in which case the web view goes back two pages.
 */
package com.brarato.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.startForResult
import com.brarato.ui.widget.XWebView

class WebYuFactoryActivity : BaseActivity() {

    private val webView: XWebView
        get() = findViewById(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start()
    }

    private fun start() {
        setToolbar("寓工厂")
        val payOrders = mutableListOf<String>()
        webView.loadIntercept("https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&title=寓工厂") { view, url ->
            if (url.startsWith("alipays:")) {
                // The first time a payment URL is seen it is recorded and launched; the result
                // callback does nothing, and a failed launch, such as when no app handles the
                // scheme, is only printed.
                if (!payOrders.contains(url)) {
                    payOrders.add(url)
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@WebYuFactoryActivity.startForResult(intent) { _, _ -> }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {

                    val matchesPayHistory = mutableListOf<String>().apply {
                        payOrders.forEach {
                            if (it == url) {
                                this.add(it)
                            }
                        }
                    }

                    if (matchesPayHistory.size == 2) {
                        payOrders.remove(url)
                    }

                    // 已打开过的支付链接：回退两页
                    view?.goBack()
                    view?.goBack()
                }
            } else {
                view?.loadUrl(url)
            }
        }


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
