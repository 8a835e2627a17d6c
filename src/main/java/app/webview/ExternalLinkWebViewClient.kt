/*
 * Keeps links to the help-article host inside the WebView and hands every other URL to
 * LauncherIntents.openUrl.
 */
package app.webview

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import app.ads.LauncherIntents

class ExternalLinkWebViewClient(val context: Context) : WebViewClient() {
    private val host = "https://support.example/help/article/1".toUri().host
    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        // The request-based callback passes the URL string to the string overload, so both
        // callbacks follow one rule.
        return shouldOverrideUrlLoading(webView, request.url.toString())
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Returning false lets the WebView load same-host pages itself; returning true after the
        // external open cancels the in-view load.
        if (Uri.parse(url).host == host) {
            return false
        }
        LauncherIntents.openUrl(context, url)
        return true
    }
}
