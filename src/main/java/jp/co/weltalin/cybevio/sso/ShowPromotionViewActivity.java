/*
 * Shows a login promotion page and reports views and taps to the login manager's notification when
 * one exists. onCreate sends a page view that registers the nav/skip and contents/login link
 * positions. It sets the light status bar flag from CustomizeViewInfo, builds the page from a raw
 * template plus the intent's extras, and loads it. Alerts from the page either open
 * PromotionLoginActivity with code 1000 or close the screen, and each reports the matching click.
 * The display time is saved to preferences each time the page loads.
 */
package jp.co.weltalin.cybevio.sso;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.StringPair;
import ult.LinkData;
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt;
import app.data.LevelLogger;
import app.animation2.SsoLoginUtils;
import ads.banner.MiscUtils;
import app.util3.CommonUtils2;

/**
 * ログインプロモーションのビューActivity
 */
public class ShowPromotionViewActivity extends Activity {
    /**
     * デフォルトコード
     */
    public static final int defaultCode = 0;

    /**
     * Built in onCreate from the raw resource and the custom view extras; it must be set before
     * loadPromotionPage.
     */
    public String pageHtml;
    public WebView webView;
    public String statusBarColor;
    public YJLoginManager loginManager;

    /**
     * Set by the first login or skip alert; after that, further alerts do nothing, so only one
     * action happens per screen.
     */
    public boolean launching = false;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void loadPromotionPage() {
        WebViewClient client = new WebViewClient();
        webView = (WebView) findViewById(R.id.webview_show_promotion_view);
        if (webView == null) {
            LevelLogger.logError("ShowPromotionViewActivity", "webView is null");
            finish();
            return;
        }

        CommonUtils2.enableThirdPartyCookies(webView, true);
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                int viewLevel = LevelLogger.logger.level;

                // Click reports reuse the link name and position pairs registered in onCreate's
                // page view, e.g. contents, login, 0.
                if(message.equals("login")) {
                    if (!launching) {
                        launching = true;
                        if (loginManager.getNotification() != null) {
                            loginManager.getNotification().sendClick(
                                    "contents",
                                    "login",
                                    "0");
                        }
                        Intent selectAccountLoginActivity = new Intent(ShowPromotionViewActivity.this, PromotionLoginActivity.class);
                        startActivityForResult(selectAccountLoginActivity, 1000);
                    }
                } else if (message.equals("skip")) {
                    if (!launching) {
                        launching = true;
                        if (loginManager.getNotification() != null) {
                            loginManager.getNotification().sendClick(
                                    "nav",
                                    "skip",
                                    "0");
                        }
                        // Skip closes the screen without starting any login.
                        finish();
                    }
                };
                // Every alert is confirmed and handled here, so no native dialog is shown for any
                // message.
                result.confirm();
                return true;
            }
        });
        webView.resumeTimers();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", pageHtml, "text/html", "utf-8", null);

        // The display time is stored as milliseconds since the epoch in decimal, in the app's
        // private CybevioAppLoginData preferences.
        SharedPreferences shp = getApplicationContext().getSharedPreferences("CybevioAppLoginData", Context.MODE_PRIVATE);
        String loginPromotionNotificationDisplayTime = String.valueOf( System.currentTimeMillis() );
        int viewLevel = LevelLogger.logger.level;
        MiscUtils.putStringPref(shp, "login_promotion_dialog_display_time", loginPromotionNotificationDisplayTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The return of PromotionLoginActivity, successful or not, closes the promotion too.
            case 1000 :
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsso_webview_show_promotion_view);
        statusBarColor = getIntent().getStringExtra("StatusBarColor");

        loginManager = YJLoginManager.getInstance();
        // The page view is sent only when a notification is set; the two link groups list the
        // positions that sendClick later reports.
        if (loginManager.getNotification() != null) {
            HashMap<String, String> params = CybeVioUlt.buildBaseParams(
                    "promotion",
                    YJLoginManager.hasStoredLogin(this));

            List<LinkData> launchers = new ArrayList<LinkData>();
            LinkData navHelper = new LinkData("nav");
            navHelper.slkPosList.add(new StringPair("skip", "0"));
            launchers.add(navHelper);
            LinkData contentHelper = new LinkData("contents");
            contentHelper.slkPosList.add(new StringPair("login", "0"));
            launchers.add(contentHelper);

            loginManager.getNotification().sendPageView(params, launchers);
        }

        LevelLogger.logInfo("ShowPromotionViewActivity", "Request promotion login.");

        Bundle args = getIntent().getExtras();
        CustomizeViewInfo mCustomizeViewInfo = (CustomizeViewInfo) args.getSerializable("customViewInfo");
        // Missing customization falls back to a default CustomizeViewInfo.
        if (mCustomizeViewInfo == null) {
            mCustomizeViewInfo = new CustomizeViewInfo();
            LevelLogger.logInfo("ShowPromotionViewActivity", "Uncustomized view.");
        }

        // ステータスバーのアイコンを暗色で描画するためのフラグ設定
        final int lightStatusBar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        // Light mode sets the bit and anything else clears it, e.g. flags 0 become 0x2000 when
        // light and stay 0 otherwise.
        flag = mCustomizeViewInfo.isLightStatusBar() ? flag | lightStatusBar : flag & ~lightStatusBar;
        getWindow().getDecorView().setSystemUiVisibility(flag);

        try {
            Context context = getApplicationContext();
            pageHtml = SsoLoginUtils.readRawResource(context, R.raw.appsso_login_promotion);
            pageHtml = SsoLoginUtils.fillCustomView(context, args, pageHtml);
            loadPromotionPage();
        } catch (IOException ignored){
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is recolored only when the extra is non-empty; Color.parseColor throws on
        // a malformed value.
        if(statusBarColor != null && !statusBarColor.isEmpty()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(statusBarColor));
        }
        if (webView != null) {
            webView.resumeTimers();
        }
    }
}
