package com.galridex.reader.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galridex.reader.home.activities.BaseActivity

/**
 * Plays a web video (a YouTube link, url_extra) in a web view, titled video_title.
 */
class SecondaryWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        title = intent.getStringExtra("video_title")
        intent.getStringExtra("url_extra")?.let { webView.loadUrl(it) }
    }
}
