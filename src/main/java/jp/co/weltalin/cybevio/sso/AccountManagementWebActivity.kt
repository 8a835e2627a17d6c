/*
 * Shows the authentication device management page in a WebView with JavaScript and third-party
 * cookies turned on. onCreate sets up the WebView and loads the page. A result under request code
 * 100 either closes the screen or loads the serviceUrl of a successful LoginResult into the same
 * WebView. Views are looked up through a per-id cache.
 */
package jp.co.weltalin.cybevio.sso

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.customlog.R
import app.util3.CommonUtils2

class AccountManagementWebActivity : FragmentActivity(R.layout.appsso_account_management_web) {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            100 -> {
                // Closing without setResult returns RESULT_CANCELED to the screen that started
                // this one.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish()

                    return
                }

                // Only a Success with a non-null serviceUrl keeps the screen open, and a null URL
                // leaves the current page loaded.
                val result = LoginResult.getResultFromIntent(data)

                when (result) {
                    null -> {
                        finish()
                        return
                    }
                    is LoginResult.Failure -> {
                        finish()
                        return
                    }
                    is LoginResult.Success -> {
                        (findViewCached(R.id.appsso_webview) as WebView).loadUrl(result.serviceUrl ?: return)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first lookup caches the WebView, and later lookups reuse that entry.
        CommonUtils2.enableThirdPartyCookies(findViewCached(R.id.appsso_webview) as WebView, true)

        (findViewCached(R.id.appsso_webview) as WebView).run {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            settings.run {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            // Sets the starting zoom to 100 percent.
            setInitialScale(100)
            loadUrl("https://account.edit.weltalin.co.jp/manage_auth_device")
            webViewClient = AccountManagementWebViewClient(this@AccountManagementWebActivity)
        }
    }

    override fun onResume() {
        super.onResume()

        (findViewCached(R.id.appsso_webview) as WebView).resumeTimers()
    }

    fun findViewCached(id: Int): View? {
        var view = viewCache[id]

        if (view == null) {
            view = findViewById(id)

            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

}
