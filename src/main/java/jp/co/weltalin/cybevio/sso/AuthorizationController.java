/*
 * Runs an authorization-code request for the SSO login screen and turns its result into a token
 * request. startAuthorization first makes sure the shared snonce is stored on the login manager
 * singleton, then builds the authorization URI and passes it to loadAuthorizationPage. That method
 * loads the URI into a hidden WebView when prompt is "none", or into an interactive expandable
 * WebView otherwise. Both page controllers are given this instance as their listener, and
 * onAuthorizationResult and onAuthorizationError are where the outcome comes in. A result starts a
 * token loader that is handed this controller, and progress and failure are reported to the
 * LoginCallback given at construction.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;

import app.auth.webview.LoginChromeClient;
import app.auth.webview.LinearLayoutListener;
import app.auth.webview.LoginListener;
import app.auth.webview.LoginPageClient;
import app.auth.webview.LoginWebActivity;
import app.auth.webview.LoginWebController;
import app.auth.webview.LoginWebViewClient;
import app.data.LevelLogger;
import app.login.token.TokenLoaderCallbacks;
import token.TokenLoaderListener;
import app.sharedata.SharedDataCallback;
import app.sharedata.SharedDataGetter;
import launch.LauncherUtils;
import app.util3.CommonUtils2;
import webutil.UserAgent;

/**
 * 認可実行及び認可画面の操作を行うクラス
 *
 */
public class AuthorizationController implements LoginListener, TokenLoaderListener {
    public static final String TAG = AuthorizationController.class.getSimpleName();
    /**
     * Sent in the authorization URI; the literal "none" also selects the hidden-WebView path and
     * suppresses the token-request progress callback.
     */
    public final String prompt;
    public final SSOLoginTypeDetail loginTypeDetail;

    /**
     * Application context used for the shared-data getter and the token loader, so those do not
     * depend on the activity, which onAuthorizationError sets to null.
     */
    public Context appContext;
    /**
     * Host activity whose content view is replaced by the authorization layout.
     */
    public FragmentActivity activity;

    /**
     * Receives progress, completion and failure callbacks; it is set to null after an error, so
     * later null-checked callbacks are skipped.
     */
    public LoginCallback listener;
    /**
     * Set only on the prompt "none" path; its listener is cleared when a result or an error
     * arrives.
     */
    public LoginWebActivity authWebController;
    /**
     * Set only on the interactive path; getWebView reads its WebView.
     */
    public LoginWebController expandableAuthView;
    /**
     * Last result passed to onAuthorizationResult; the code and id token for the token request are
     * read from it.
     */
    public AuthorizationResult authorizationResult;
    /**
     * Put into the authorization URI when it is built, which on the shared-data path happens
     * inside a later callback, so it must be set before that point.
     */
    public String loginHint;

    /**
     * コンストラクタ
     *
     * @param activity SsoLoginのアクティビティ
     * @param authorizationFlowListener フローの実行元
     * @param prompt 認可ページで使用するパラメータ
     * @param loginTypeDetail SsoLoginTypeDetailのログイン、認可フローの開始種別
     */
    public AuthorizationController(final FragmentActivity activity,
                            final LoginCallback authorizationFlowListener, final String prompt,
                            final SSOLoginTypeDetail loginTypeDetail) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = authorizationFlowListener;
        this.prompt = prompt;
        this.loginTypeDetail = loginTypeDetail;
    }

    /**
     * 認可リクエスト処理開始
     */
    public void startAuthorization() {
        // extraParam acts as a cache: when it is empty, the URI is built only after the
        // asynchronous SharedDataGetter callback has stored the snonce; otherwise the page loads
        // at once.
        YJLoginManager yLoginManager = YJLoginManager.getInstance();
        // 共有データを取得してから、認可を開始する
        // すでに共有データが取得済みの場合、値を取得済みのため空の場合のみ取得
        if (TextUtils.isEmpty(yLoginManager.extraParam)) {
            SharedDataGetter sharedDataGetter = new SharedDataGetter(appContext);
            SharedDataCallback callback = new SharedDataCallback() {
                @Override
                public void onSharedData(SharedData data) {
                    // A null result or an empty snonce leaves extraParam unchanged, but
                    // authorization still goes ahead.
                    if (data != null && (!TextUtils.isEmpty(data.snonce))) {
                        YJLoginManager.getInstance().extraParam = data.snonce;
                    }
                    // 共有データ取得後に認可実施
                    loadAuthorizationPage(LauncherUtils.buildAuthorizationUri(prompt,
                            loginTypeDetail, loginHint));
                }
            };
            sharedDataGetter.start(callback, 0);
        } else {
            loadAuthorizationPage(LauncherUtils.buildAuthorizationUri(prompt, loginTypeDetail, loginHint));
        }
    }

    /**
     * 認可ページのロード処理
     */
    public void loadAuthorizationPage(final Uri createUri) {
        // prompt "none" is the silent case: the page loads in a WebView set to GONE, so nothing is
        // shown to the user.
        if ("none".equals(prompt)) {
            // token取得用の認可処理の場合WebViewは表示しない
            LoginWebActivity authController = new LoginWebActivity(this);
            authWebController = authController;
            FragmentActivity activity = this.activity;
            activity.setContentView(R.layout.appsso_webview_authorization);
            LoginWebViewClient pageClient = new LoginWebViewClient(authController.listener);
            WebView webView = (WebView) activity.findViewById(R.id.appsso_webview_authorization);
            // If the layout has no such WebView, the flow fails at once through the listener's
            // onAuthorizationError with a null message, and nothing is loaded.
            if (webView == null) {
                LevelLogger.logError("a", "webView is null");
                ((AuthorizationController) authController.listener).onAuthorizationError(null);
            } else {
                webView.setWebViewClient(pageClient);
                webView.setWebChromeClient(new WebChromeClient());
                webView.getSettings().setJavaScriptEnabled(true);
                // Clearing the cache, including disk files, before loading keeps a cached response
                // from being served for the authorization URI.
                webView.clearCache(true);
                webView.getSettings().setUserAgentString(UserAgent.userAgent(activity));
                webView.setVisibility(View.GONE);
                webView.loadUrl(createUri.toString());
            }
        } else {
            // The caller hears onLoginComplete before the interactive page appears; in
            // BaseLoginActivity this hides the progress dialog.
            if (listener != null) {
                listener.onLoginComplete();
            }
            // The interactive controller gets this instance as its listener and starts with
            // finished set to false.
            expandableAuthView = new LoginWebController(activity);
            LoginWebController authView = expandableAuthView;
            authView.listener = this;
            authView.activity.setContentView(R.layout.appsso_webview_authorization);
            authView.loginManager = YJLoginManager.getInstance();
            authView.finished = false;
            WebView webView = (WebView) authView.activity.findViewById(R.id.appsso_webview_authorization);
            authView.webView = webView;
            // A missing WebView, and after it a missing expandable layout, each end the flow
            // through finishWithError(null) instead of leaving the screen half set up.
            if (webView == null) {
                LevelLogger.logError("l", "WebView is null");
                authView.finishWithError(null);
            } else {
                CommonUtils2.enableThirdPartyCookies(webView, true);
                LinearLayoutWithListener layout = (LinearLayoutWithListener) authView.activity.findViewById(R.id.appsso_expandable_layout);
                authView.linearLayout = layout;
                if (layout == null) {
                    LevelLogger.logError("l", "linearLayout is null");
                    authView.finishWithError(null);
                } else {
                    layout.setRotateListener(new LinearLayoutListener(authView));
                    CommonUtils2.enableThirdPartyCookies(authView.webView, true);
                    // resumeTimers acts on every WebView in the process, not only this one.
                    authView.webView.resumeTimers();
                    authView.webView.requestFocus(View.FOCUS_DOWN);
                    authView.webView.getSettings().setUseWideViewPort(false);
                    authView.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    authView.webView.getSettings().setBuiltInZoomControls(false);
                    authView.webView.getSettings().setSaveFormData(false);
                    authView.webView.getSettings().setDomStorageEnabled(true);
                    // Both clients receive authView, so that controller handles page navigation
                    // and Chrome events.
                    authView.webView.setWebViewClient(new LoginPageClient(authView));
                    authView.webView.setWebChromeClient(new LoginChromeClient(authView));
                    authView.webView.getSettings().setUserAgentString(UserAgent.userAgent(authView.activity));
                    authView.webView.getSettings().setJavaScriptEnabled(true);
                    authView.webView.clearCache(true);
                    authView.webView.requestFocus(View.FOCUS_DOWN);
                    authView.webView.getSettings().setUseWideViewPort(false);
                    authView.webView.loadUrl(createUri.toString());
                }
            }
        }
    }

    /**
     * Returns null on the prompt "none" path or before loadAuthorizationPage has run, because
     * expandableAuthView is assigned only on the interactive path.
     */
    public WebView getWebView() {
        if (expandableAuthView != null) {
            return expandableAuthView.webView;
        }
        return null;
    }

    /**
     * 取得したAuthorizationResultからtoken取得を行う
     *
     * @param authorizationResult 認可結果情報
     */
    public void onAuthorizationResult(AuthorizationResult authorizationResult) {
        // Detaching the hidden controller's listener stops further callbacks from that page into
        // this instance.
        if (authWebController != null) {
            authWebController.listener = null;
        }

        // Silent flows show no progress; interactive ones report that a token request is starting,
        // and BaseLoginActivity answers this by showing its progress dialog.
        if (!"none".equals(prompt)) {
            if (listener != null) {
                listener.onTokenRequestStarted();
            }
        }

        this.authorizationResult = authorizationResult;
        // Tokenエンドポイントによる認可コード認証
        Bundle args = new Bundle();
        String nonce;
        // The device id is read under the DataUtils class lock, so the read is serialized with
        // other code that synchronizes on that class; it is sent as the nonce.
        synchronized (DataUtils.class) {
            nonce = DataUtils.getDeviceId();
        }
        args.putString("nonce", nonce);
        // The result must not be null, since its code and id token are read directly.
        args.putString("code", this.authorizationResult.getCode());
        args.putString("id_token", this.authorizationResult.getIdToken());
        TokenLoaderCallbacks loaderCallbacks = new TokenLoaderCallbacks(appContext, this);
        FragmentActivity activity = this.activity;
        // LoaderManager keys loaders by id: if a loader with id 0 already exists, initLoader
        // reuses it and ignores these new args instead of starting another request.
        androidx.loader.app.LoaderManager.getInstance(activity).initLoader(0, args, loaderCallbacks);
    }

    /**
     * 認可エラー時処理
     *
     * @param errorMessage エラーメッセージ
     */
    public void onAuthorizationError(String errorMessage) {
        // errorMessage may be null, as in the missing-WebView case, and is then logged as "null".
        LevelLogger.logInfo(TAG, "Authorization failed. errorCode:" + errorMessage);
        if (authWebController != null) {
            authWebController.listener = null;
        }
        YJLoginException error = new YJLoginException(errorMessage, "failed to authorization.");
        if (listener != null) {
            listener.onLoginFailure(error);
        }
        // Clearing listener and activity releases the activity and makes later null-checked
        // listener callbacks do nothing.
        listener = null;
        activity = null;
    }
}
