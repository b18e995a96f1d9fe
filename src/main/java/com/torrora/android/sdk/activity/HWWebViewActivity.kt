/*
 * Shows one web page per launch. start packs the title and address into intent extras, and
 * onCreate reads them back into the window title and a WebView that fills the screen.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows a web page (help, customer service) under the given title. */
class HWWebViewActivity : Activity() {

    companion object Launcher {
        fun start(activity: Activity, title: String, url: String) {
            val intent = Intent(activity, HWWebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // leaving for another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        setContentView(webView)
    }
}
