/*
 * Loads the intent's URI in a JavaScript-enabled WebView. A TITLE extra sets the header; otherwise
 * the page's title fills it once loading finishes, and back steps through page history before
 * leaving.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.galridex.reader.home.activities.BaseActivity

import com.galridex.reader.R

/**
 * Shows the web page at the intent's data URI, titled TITLE (or the page's own title).
 */
class NewsLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_link)
        val title = findViewById<TextView>(R.id.news_title)!!
        title.text = intent.getStringExtra("TITLE")
        findViewById<android.view.View>(R.id.news_back_button)!!.setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.news_web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs for each finished page but fills only an empty header, so a given TITLE is
                // never replaced.
                if (title.text.isNullOrEmpty()) title.text = view?.title
            }
        }
        // Without a data URI there is nothing to load, so the screen closes.
        intent.data?.let { webView.loadUrl(it.toString()) } ?: finish()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.news_web_view)!!
        // Back walks the WebView's history first and leaves the screen only when there is none.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
