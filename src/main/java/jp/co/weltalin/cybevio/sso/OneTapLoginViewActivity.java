/*
 * Shows the one-tap login page for the account held in shared data. onCreate posts message 1 to
 * the handler, and onResume attaches this activity to the handler and flushes its pending
 * messages. onPostCreate asks SharedDataGetter for the shared data, and onSharedData parses the ID
 * token for the user ID and alias. If there is no usable user ID, it opens OneTapLoginActivity
 * instead. Otherwise it reads the HTML template, fills it in loadLoginPage and shows it in a
 * WebView, where OneTapWebChromeClient turns page alerts into actions. Any result with request
 * code 1000 closes this screen.
 */
package jp.co.weltalin.cybevio.sso;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.cybevio.sdk.SharedData;
import app.data.LevelLogger;
import app.oidc.IdToken;
import resources.ResourceUtils;
import app.sharedata.SharedDataCallback;
import app.sharedata.SharedDataGetter;
import app.text.TextBuilders;
import app.util3.CommonUtils2;

/**
 * OneTapログインの選択アカウントのWebView表示
 */
public class OneTapLoginViewActivity extends FragmentActivity implements SharedDataCallback {

    /**
     * デフォルトコード
     */
    public static final int defaultCode = 0;

    /**
     * Holds the raw template read in onSharedData; loadLoginPage rewrites it in place, so it must
     * be set before that call.
     */
    public String html;
    public String statusBarColor;
    public WebView webView;
    public YJLoginManager loginManager;

    /**
     * Set by OneTapWebChromeClient before it starts a login screen, so repeated taps start only
     * one.
     */
    public boolean launching = false;
    /**
     * Messages sent here are handled once onResume gives the handler this activity and flushes it;
     * onPause marks it paused and onDestroy detaches the activity.
     */
    public ProgressDialogHandler handler = new ProgressDialogHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarColor = getIntent().getStringExtra("StatusBarColor");
        // Message 1 is posted at creation; onSharedData posts message 2 when the data arrives.
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Converts a drawable resource to a string through ResourceUtils; loadLoginPage uses it to
     * fill the image placeholders.
     */
    public final String getStringById(int id) {
        return ResourceUtils.drawableToString(getApplicationContext(), id);
    }

    /**
     * ログインUIをセット
     *
     * @param userId ユーザーID
     * @param yid    表示するYID
     * @param token  Token
     * @param nonce  ノンス
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadLoginPage(String userId, String yid, String token, String nonce) {
        // The YID is HTML-escaped and then passed through quoteReplacement, so a $ or \ in it is
        // inserted literally instead of being read as a group reference.
        html = html.replaceAll("%yid", Matcher.quoteReplacement(TextUtils.htmlEncode(yid)));
        InputStream s = getResources().openRawResource(R.raw.appsso_style);
        String stylesheet = "";
        try {
            // Reads the whole stylesheet in one call sized by available(); if reading throws, the
            // stylesheet stays empty and %css is replaced with nothing.
            byte[] b = new byte[s.available()];
            s.read(b);
            stylesheet = new String(b);
        } catch (IOException e) {

        }
        try {
            s.close();
        } catch (IOException e) {
        }
        html = html.replaceAll("%css", stylesheet);
        html = html.replaceAll("%appsso_y129", getStringById(R.drawable.appsso_y129));
        html = html.replaceAll("%appsso_logo", getStringById(R.drawable.appsso_logo));
        // Each _on placeholder is replaced before its shorter prefix. %appsso_proceed is a prefix
        // of %appsso_proceed_on, so replacing it first would leave the proceed image followed by a
        // stray "_on".
        html = html.replaceAll("%appsso_proceed_on", getStringById(R.drawable.appsso_proceed_on));
        html = html.replaceAll("%appsso_proceed", getStringById(R.drawable.appsso_proceed));
        html = html.replaceAll("%appsso_switch_on", getStringById(R.drawable.appsso_switch_on));
        html = html.replaceAll("%appsso_switch", getStringById(R.drawable.appsso_switch));
        html = html.replaceAll("%appsso_delete_on", getStringById(R.drawable.appsso_delete_on));
        html = html.replaceAll("%appsso_delete", getStringById(R.drawable.appsso_delete));
        html = html.replaceAll("%appsso_setting_on", getStringById(R.drawable.appsso_setting_on));
        html = html.replaceAll("%appsso_setting", getStringById(R.drawable.appsso_setting));

        WebViewClient client = new WebViewClient();
        webView = (WebView) findViewById(R.id.webview_onetap_login_view);
        // Without the layout's WebView the page cannot be shown, so the activity logs the problem
        // and closes.
        if (webView == null) {
            LevelLogger.logError("OneTapLoginViewActivity", "webView is null");
            finish();
            return;
        }

        CommonUtils2.enableThirdPartyCookies(webView, true);
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(client);
        // The chrome client keeps the token, nonce and user ID so that page alerts can start login
        // or deletion for this account.
        webView.setWebChromeClient(new OneTapWebChromeClient(this, token, nonce, userId));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.resumeTimers();
        // With the assets base URL, relative references in the page resolve against the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public void onSharedData(SharedData data) {
        handler.sendMessage(handler.obtainMessage(2));

        // With no shared data or an empty ID token, the user goes to the regular login screen; its
        // result with code 1000 closes this activity.
        if (data == null || TextUtils.isEmpty(data.getIdToken())) {
            Intent intentLoginAnotherAccount =  new Intent(getApplicationContext(), OneTapLoginActivity.class);
            startActivityForResult(intentLoginAnotherAccount, 1000);
            return;
        }

        // The same ID token string is used three ways: it is passed to the page as the token,
        // parsed for the user ID, and parsed for the alias shown as the YID.
        String accessToken = data.getIdToken();
        String extraParam = data.snonce;
        String userId = data.getIdToken();

        if (TextUtils.isEmpty(userId)) {
            userId = null;
        } else {
            // A token that fails to parse leaves userId null, which sends the user to the regular
            // login screen below.
            try {
                IdToken idToken = new IdToken(userId);
                userId = idToken.userId;
            } catch (IdTokenException e) {
                userId = null;
            }
        }

        String yid = data.getIdToken();
        if (TextUtils.isEmpty(yid)) {
            yid = null;
        } else {
            try {
                IdToken idToken = new IdToken(yid);
                yid = idToken.alias;
            } catch (IdTokenException e) {
                yid = null;
            }
        }

        if (userId == null) {
            Intent intentLoginAnotherAccount =  new Intent(getApplicationContext(), OneTapLoginActivity.class);
            startActivityForResult(intentLoginAnotherAccount, 1000);
        } else {
            int viewLevel = LevelLogger.logger.level;

            loginManager = YJLoginManager.getInstance();
            // The layout must be set before loadLoginPage looks up the WebView in it.
            setContentView(R.layout.appsso_webview_onetap_login_view);
            InputStream s = getResources().openRawResource(R.raw.appsso_login_onetap);
            StringBuilder res = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(s));
            String line;
            try {
                // Lines are rejoined with \n, so the template keeps its line breaks.
                while((line = r.readLine()) != null){
                    res.append(line);
                    res.append("\n");
                }
                html = res.toString();
                s.close();
                r.close();
                // Runs only after html holds the complete template; on a read error the page is
                // never loaded and only the error is logged.
                loadLoginPage(userId, yid, accessToken, extraParam);
            } catch (IOException e) {
                LevelLogger.logError("OneTapLoginViewActivity", TextBuilders.startBuilder("error=").append(e.getMessage()).toString());
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 1. 共有データの取得開始
        SharedDataGetter getter = new SharedDataGetter(getApplicationContext());
        // Passing this routes the result to onSharedData.
        getter.start(this, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int viewLevel = LevelLogger.logger.level;
        switch (requestCode) {
            // 1000 is the request code of every login screen started from here or from its chrome
            // client, so the return of any of them ends this screen.
            case 1000 :
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is recolored only when the extra is non-empty; Color.parseColor throws on
        // a malformed color string.
        if(statusBarColor != null && !statusBarColor.isEmpty()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(statusBarColor));
        }
        if (webView != null) {
            // Restarts the WebView's JavaScript timers each time the screen comes back.
            webView.resumeTimers();
        }
        // 3. ログイン処理開始時にそれまでのキューにあった表示処理を実行
        this.handler.activity = this;
        this.handler.flushPendingMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 4. 中断状態移行
        this.handler.paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference keeps the handler from holding on to a destroyed activity.
        this.handler.activity = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the first page, Back does not close the screen. It sends the page's isSet
                // value as an alert, and OneTapWebChromeClient handles it: "false" finishes this
                // activity and "true" calls tglSetting().
                if(webView != null && !webView.canGoBack()){
                    webView.loadUrl("javascript:alert(isSet)");
                    return false;
                }
                else {
                    return super.onKeyUp(keyCode, event);
                }
        }
        return super.onKeyUp(keyCode, event);
    }
}
