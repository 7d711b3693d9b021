/*
 * Hosts a WebView that loads the URL passed under the "URL" argument, with JavaScript, DOM storage
 * and multiple windows enabled. New-window requests raised by a user gesture go to an external
 * activity. File-chooser requests open the system document picker for images, and the WebView's
 * callback is stored until onActivityResult returns the picked Uri. The back key walks the WebView
 * history. The host must implement FragmentInteractionListener, which is notified when the picker
 * returns.
 */
package com.galridex.reader.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import listeners.FragmentInteractionListener
import app.databinding.FragmentWebViewBinding

class WebViewFragment :  Fragment() {

    private lateinit var binding: FragmentWebViewBinding
    private var listener : FragmentInteractionListener? = null
    /**
     * Holds the WebView's pending chooser callback between onShowFileChooser and onActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * onActivityResult ignores results with any other request code.
     */
    private val fileRequestCode = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Properties are assigned in order, so a property set twice keeps its last value:
        // cacheMode ends as LOAD_DEFAULT, not LOAD_NO_CACHE.
        with(binding.webView.settings) {
            // Specify the default text encoding
            defaultTextEncodingName = "UTF-8"
            // Set plugins enabled state
            pluginState = WebSettings.PluginState.ON_DEMAND
            // Configure cache mode to bypass the cache
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Enable JavaScript execution
            javaScriptEnabled = true
            // Allow file access
            allowFileAccess = true
            // Keep JavaScript in file URLs from reading other file URLs
            allowFileAccessFromFileURLs = false
            // Configure automatic loading of images
            loadsImagesAutomatically = true
            // Enable the DOM storage API
            domStorageEnabled = true
            // Switch back to the default cache mode
            cacheMode = WebSettings.LOAD_DEFAULT
            // Use the viewport meta tag of the page
            useWideViewPort = true
            // Load pages in overview mode
            loadWithOverviewMode = true
            // Hide on-screen zoom controls
            displayZoomControls = false
            // Don't require user gesture to play media
            mediaPlaybackRequiresUserGesture = false
            // Allow automatic loading of images
            loadsImagesAutomatically = true
            // Enable JavaScript
            javaScriptEnabled = true
            // Enable support for multiple windows
            setSupportMultipleWindows(true)
            //Set Priority to render content faster
            setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Compatibility mode lets the WebView load some HTTP subresources on HTTPS pages, as
            // the WebView decides.
            setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }


        binding.webView.webViewClient = PageClient()
        binding.webView.webChromeClient = object : WebChromeClient() {
            // This is called because multiple windows are enabled. The target URL comes from the
            // hit-test result rather than resultMsg, and no new WebView is created. It returns
            // false when there is no user gesture or no URL.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val result: WebView.HitTestResult = view!!.hitTestResult
                val data: String? = result.extra
                if (!isUserGesture || data == null) return false
                val context: Context = view.context
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                try {
                    context.startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                    // When no activity can open the URL, the request is refused the same way.
                    return false
                }
                return true
            }
            // Returning true tells the WebView that the fragment owns the callback and will call
            // onReceiveValue. fileChooserParams is not read, so the picker always asks for images.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {
                this@WebViewFragment.filePathCallback = filePathCallback
                launchFilePicker()
                return true
            }
        }
        // Focus lets key events reach the key listener set below.
        binding.webView.requestFocus()
        binding.webView.setOnKeyListener { v, keyCode, event ->
            onBackKeyPressed(v, keyCode, event)
        }
        val url = arguments?.getString("URL")
        if (url != null) {
            Log.d("URL", "URL: $url")
            binding.webView.loadUrl(url)
        }
    }

    /**
     * Only the key-up of back is consumed, and only while the WebView has history. Every other
     * event returns false and passes on.
     */
    private fun onBackKeyPressed(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
        }
        return false
    }

    /**
     * Attaching to a context that does not implement FragmentInteractionListener throws at once.
     */
    override fun onAttach(context:Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement FragmentInteractionListener")
        }
    }
    override fun onDetach() {
        listener = null
        super.onDetach()
    }
    private fun notifyListener() {
        listener?.onCommunityLoaded()
    }

    /**
     * shouldOverrideUrlLoading returns false, so links load inside this WebView.
     */
    class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            return false // let the WebView load the url itself
        }
    }

    /**
     * The picker's result comes back to onActivityResult under fileRequestCode.
     */
    private fun launchFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "image/*"  // Only allow images
        }
        startActivityForResult(intent, fileRequestCode)
    }

    /**
     * The listener is notified on every picker return. An OK result with a Uri is passed as a
     * one-element array. Any other result code sends null, so the WebView treats the chooser as
     * canceled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("WebViewFragment", "onActivityResult called")
        if (requestCode == fileRequestCode) {
            notifyListener()
            if (resultCode == Activity.RESULT_OK) {
                val result: Uri? = data?.data
                if (result != null) {
                    filePathCallback?.onReceiveValue(arrayOf(result))
                    filePathCallback = null  // Clear the callback after use
                }
            } else {
                filePathCallback?.onReceiveValue(null)  // Canceled or failed
                filePathCallback = null
            }
        }
    }
}
