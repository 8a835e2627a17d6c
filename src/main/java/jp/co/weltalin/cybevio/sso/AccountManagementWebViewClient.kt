/*
 * Routes WebView navigation on the account management page. Login-page URLs, other than logout,
 * launch IssueRefreshTokenActivity for a result. Other http(s) links open in an external app, and
 * anything else gets default WebView handling. SSL errors cancel the load.
 */
package jp.co.weltalin.cybevio.sso

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import webutil.QueryParser

/**
 * [AccountManagementWebActivity]
 */
internal class AccountManagementWebViewClient(
        private val activity: AccountManagementWebActivity
) : WebViewClient() {

    /**
     * Returning true stops the WebView from loading the URL itself. The login branch needs a
     * login-page path match and no logout parameter, and .lomsg must not equal "1". The first
     * pattern is tested on the raw url and the other two on query.url.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val query = QueryParser(url)
        return when {
            (url.matches(Regex("https://login.weltalin.co.jp/config/login.*"))
                    || query.url.matches(Regex("https://login.weltalin.co.jp/config/login_verify2.*"))
                    || query.url.matches(Regex("https://login.weltalin.co.jp/signin.*")))
                    && !(query.params.containsKey("logout") || "1" == query.params[".lomsg"])
            -> {
                // ログアウト以外でログインページに遷移する場合はIssueRefreshTokenActivityでログインする
                IssueRefreshTokenActivity.createIntent(
                    activity.applicationContext,
                    QueryParser(url).params.get(".done")?.let {
                        // The .done parameter is percent-decoded as UTF-8. If it is absent or
                        // decoding throws, null is passed as the return target.
                        try {
                            URLDecoder.decode(it, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            null
                        }
                    },
                    true,
                    true,
                    "login",
                    false
                ).also {
                    activity.startActivityForResult(it, 100)
                }
                true
            }
            url.startsWith("http:") || url.startsWith("https:") -> {
                // その他のリンクは外部で開く
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    }
                )
                true
            }
            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onReceivedSslError(webview: WebView, sslerrorhandler: SslErrorHandler, sslerror: SslError) {
        // SSLエラー時は読み込みを続行しない
        sslerrorhandler.cancel()
    }
}
