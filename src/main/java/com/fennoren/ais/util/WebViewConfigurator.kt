/*
 * Switches on the settings game pages need in a WebView and sets a default client.
 */
package com.fennoren.ais.util

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewConfigurator {

    // JavaScript runs the bridges; pages open inside the WebView.
    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        // Gives pages localStorage and sessionStorage, which are off by default.
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
    }
}
