/*
 * Shows the bundled licenses.html asset in a WebView created in code, accepts third-party cookies
 * for that view, and makes the view the whole content.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import base.BaseActivity

/**
 * オープンソースライセンス画面
 */
class OpenLicenseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebView(this).apply {
            loadUrl("file:///android_asset/licenses.html")
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }.let {
            setContentView(it)
        }
    }
}
