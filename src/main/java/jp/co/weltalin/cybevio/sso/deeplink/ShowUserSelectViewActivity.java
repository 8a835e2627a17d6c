/*
 * Shows a portrait WebView page built by SsoLoginUtils.buildSwitchPage from the launch extras and
 * returns the user's account choice to the caller. The page reports a choice through JavaScript
 * alerts with the message "login_src" or "login_dst". The WebChromeClient maps these to
 * finishWithResult, which returns a RESULT_OK intent holding the choice and the matching user id.
 * selectionDone lets only the first choice finish the activity. If the page cannot be built, the
 * activity finishes with RESULT_CANCELED and an intent carrying an empty extras bundle.
 */
package jp.co.weltalin.cybevio.sso.deeplink;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.animation2.SsoLoginUtils;
import app.data.LevelLogger;
import app.util3.CommonUtils2;

import java.io.IOException;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.sso.CustomizeViewInfo;

public class ShowUserSelectViewActivity extends Activity {

  public WebView webView;
  public String statusBarColor;
  /**
   * Set by the first recognized alert so that repeated or later alerts cannot call
   * finishWithResult again.
   */
  public boolean selectionDone = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    statusBarColor = getIntent().getStringExtra("StatusBarColor");
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.appsso_webview_show_promotion_view);

    Bundle bundle = getIntent().getExtras();
    // A missing customization falls back to a default CustomizeViewInfo, so the status-bar check
    // below always has an object to read.
    CustomizeViewInfo selectViewInfo = (CustomizeViewInfo)bundle.getSerializable("customViewInfo");
    if (selectViewInfo == null) {
      selectViewInfo = new CustomizeViewInfo();
      LevelLogger.logInfo("ShowUserSelectViewActivity", "Uncustomized view.");
    }
    Window window = getWindow();
    View decorView = window.getDecorView();
    int systemUiVisibility = decorView.getSystemUiVisibility();
    // The light-status-bar flag is set or cleared explicitly, so the decor view matches the
    // customization whatever its previous state.
    if (selectViewInfo.isLightStatusBar()) {
      systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    } else {
      systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    decorView.setSystemUiVisibility(systemUiVisibility);

    try {
      String html = SsoLoginUtils.buildSwitchPage(getApplicationContext(), bundle);
      loadHtmlView(html);
    } catch (IOException e) {
      Bundle resultBundle = new Bundle();
      Intent intentResult = new Intent();
      intentResult.putExtras(resultBundle);
      // The result carries a non-null intent, which DeepLinkLoginActivity treats as an error that
      // leads to logout rather than as a plain dismissal.
      setResult(Activity.RESULT_CANCELED, intentResult);
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The color is applied only when the StatusBarColor extra is present and non-empty; otherwise
    // the window keeps its default.
    if (this.statusBarColor != null && !this.statusBarColor.isEmpty()) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.parseColor(this.statusBarColor));
    }

    // WebView timers are resumed on each resume once the view exists; before loadHtmlView has set
    // it, the field is null and this is skipped.
    if (this.webView != null) {
      this.webView.resumeTimers();
    }
  }

  @SuppressLint({"SetJavaScriptEnabled"})
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public final void loadHtmlView(String html) {
    WebViewClient webViewClient = new WebViewClient();
    this.webView = ((WebView)findViewById(R.id.webview_show_promotion_view));

    // Finishing without setResult gives the caller RESULT_CANCELED with null data, which
    // DeepLinkLoginActivity handles as a dismissal rather than an error.
    if (this.webView == null) {
      LevelLogger.logError("ShowUserSelectViewActivity", "webView is null");
      finish();
    } else {
      CommonUtils2.enableThirdPartyCookies(this.webView, true);
      this.webView.clearCache(true);
      this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
      this.webView.setWebViewClient(webViewClient);

      WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
          // Alerts with any other message select nothing and are only confirmed.
          if (message.equals("login_src")) {
            if (!selectionDone) {
              selectionDone = true;
              ShowUserSelectViewActivity.this.finishWithResult("src_alias", "yid_src");
            }
          } else if (message.equals("login_dst")) {
            if (!selectionDone) {
              selectionDone = true;
              ShowUserSelectViewActivity.this.finishWithResult("dst_alias", "yid_dst");
            }
          }

          // Confirming and returning true marks the alert as handled, so no dialog appears and the
          // page's script continues.
          result.confirm();
          return true;
        }
      };
      this.webView.setWebChromeClient(webChromeClient);
      this.webView.getSettings().setJavaScriptEnabled(true);

      this.webView.resumeTimers();

      // The assets base URL lets relative references in the generated HTML resolve against the
      // app's bundled assets.
      this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
  }

  /**
   * The first argument becomes the result's "id". The second names a launch extra copied under the
   * same key: ("dst_alias", "yid_dst") returns id "dst_alias" plus the yid_dst value the caller
   * passed in.
   */
  public final void finishWithResult(String dstAliasOrNull, String extraKey) {
    Bundle bundle = new Bundle();
    bundle.putString("id", dstAliasOrNull);
    Intent intent = getIntent();
    if (intent != null) {
      bundle.putString(extraKey, intent.getStringExtra(extraKey));
    }
    Intent intentResult = new Intent();
    intentResult.putExtras(bundle);
    setResult(Activity.RESULT_OK, intentResult);
    finish();
  }

}
