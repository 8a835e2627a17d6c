/*
 * Shows a help page from the "url" extra in a WebView with JavaScript on, and logs the page view
 * once when it opens. Back steps through the WebView's history. From the first page, Back finishes
 * the activity and starts `LauncherActivity`, so the user lands on the home screen rather than
 * where they came from. The WebView's timers pause and resume with the activity.
 */
package jp.co.weltalin.android.kisekae.notification.notify.use.webview

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import base.BaseActivity
import app.support.CommonUtils2
import app.quasalio.UltTracker
import app.quasalio.UsageWebviewLog
import app.util.LauncherUtils
import app.webview.ExternalLinkWebViewClient
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.ual.ScreenName

class UsageWebViewActivity : BaseActivity() {

    lateinit var webView: WebView

    override fun onBackPressed() {
        // Only when there is no history left does Back leave the page and go to
        // `LauncherActivity`.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
            LauncherUtils.launchActivity(this, Intent(this, LauncherActivity::class.java))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_webveiw)
        val url = intent.getStringExtra("url")
        // Without a URL there is nothing to show, so the activity closes before any logging or
        // view lookup happens.
        if (url == null) {
            finish()
            return
        }
        UsageWebviewLog().run {
            // `clearSender` runs on the page type before `logView` sends the view log for it.
            UltTracker.run { clearSender(UsageWebviewLog.pageType); logView(this@UsageWebViewActivity, UsageWebviewLog.pageType, logs) }
        }
        ScreenName.USAGE_WEBVIEW.sendLog()
        webView = findViewById(R.id.usage_webview)
        webView.apply {
            settings.apply {
                javaScriptEnabled = true
                // Appends an app marker, the package name and the version name to the WebView's
                // default user agent, so help pages receive the stock agent with these added.
                userAgentString += " YJApp-ANDROID ${packageName}/${CommonUtils2.getVersionName(this@UsageWebViewActivity, null, 2)}"
            }
            webViewClient = ExternalLinkWebViewClient(this@UsageWebViewActivity)
            loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
        // `pauseTimers` affects every WebView in the process, not just this one, which is why
        // `onResume` must call `resumeTimers` to undo it.
        webView.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webView.resumeTimers()
    }
}
