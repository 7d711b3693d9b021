package com.galridex.reader.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galridex.reader.home.activities.BaseActivity
import androidx.core.app.ActivityCompat
import com.galridex.reader.R

/**
 * The organisation's single sign-on page (extra URL). With a LOGOUT_URL extra, that page is
 * opened first to end the previous sign-on session, then the sign-on page.
 */
class SSOActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso)
        val webView = ActivityCompat.requireViewById<WebView>(this, R.id.web_view)
        webView.settings.javaScriptEnabled = true
        val loginUrl = intent.getStringExtra("URL").orEmpty()
        val logoutUrl = intent.getStringExtra("LOGOUT_URL")
        webView.webViewClient = object : WebViewClient() {
            private var loggedOut = logoutUrl.isNullOrEmpty()

            override fun onPageFinished(view: WebView, url: String?) {
                if (!loggedOut) {
                    loggedOut = true
                    view.loadUrl(loginUrl)
                }
            }
        }
        webView.loadUrl(if (logoutUrl.isNullOrEmpty()) loginUrl else logoutUrl)
    }
}
