/*
 * Base screen for the SSO login activities. It owns a ProgressDialogHandler for a progress dialog,
 * reports confirmation and completion events to the tracker's SsoLoginListener, and finishes
 * itself once login completes. onCreate sets the layout, reads an optional status bar colour from
 * the intent and creates the handler, then, depending on two flags, shows progress and sends
 * confirmation events. The handler is paused in onPause, then re-attached and flushed in onResume,
 * so dialog changes requested while the screen is in the background take effect when it returns.
 * Subclasses supply the login type, and the LoginCallback progress events map to showing and
 * hiding the dialog.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import jp.co.weltalin.android.customlog.R;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt;

import account.store.AccountStore;
import app.oidc.IdToken;
import app.data.LevelLogger;
import app.util3.CommonUtils2;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class BaseLoginActivity extends FragmentActivity implements LoginCallback
{
    /**
     * Created in onCreate; the progress methods dereference it, so calling them earlier throws
     * NullPointerException.
     */
    public ProgressDialogHandler progressHandler;
    /**
     * Colour string from the intent, parsed in onResume; null or empty leaves the status bar
     * unchanged.
     */
    public String statusBarColor;
    /**
     * Both flags are read in onCreate after super.onCreate, so a subclass must change them before
     * that point for the change to take effect.
     */
    public boolean sendConfirmationOnCreate = true;
    public boolean showProgressOnCreate = true;

    @Override
    public void onTokenRequestStarted()
    {
        showProgress();
    }

    @Override
    public void onLoginComplete()
    {
        hideProgress();
    }

    public void hideProgress()
    {
        // what 2 hides the dialog and what 1 shows it with the text as obj; both go through the
        // handler queue, so they run later on its looper, or are held while it is paused.
        progressHandler.sendMessage(progressHandler.obtainMessage(2));
    }

    public void showProgress()
    {
        progressHandler.sendMessage(progressHandler.obtainMessage(1, getProgressMessage()));
    }

    /**
     * Default dialog text; ProgressDialogHandler falls back to the same text when obj is null.
     */
    public String getProgressMessage() {
        return "読み込み中...";
    }

    @Override
    public void onTokenReceived(String extraParam) {
    }

    public void completeLogin(boolean trackSuccess, boolean showToast, String serviceUrl) {
        // Progress is hidden first, so the dialog goes away even when tracking is skipped.
        hideProgress();
        if (trackSuccess) {
            // Success is judged from the stored login state, so trackSuccess only decides whether
            // events are sent.
            boolean isLoggedIn = YJLoginManager.isLoggedIn(getApplicationContext());

            SSOLoginTypeDetail loginTypeDetail = getLoginTypeDetail();
            SsoTracker tracker = YJLoginManager.getInstance().getNotification();
            if (tracker != null) {
                String pageName = null;
                // getLoginTypeDetail must not return null, because a switch on a null enum throws.
                // A type outside these cases leaves pageName null, which skips only the login_done
                // event; the success and failure notifications below still fire.
                switch (loginTypeDetail) {
                    case PROMOTION_LOGIN:
                        pageName = "login_promo";
                        break;
                    case LOGIN_ANOTHER_ACCOUNT: // アカウントスイッチ
                    case REQUEST_LOGIN: // アプリ内ログイン実行
                        pageName = "login_onetap";
                        break;
                    case ZERO_TAP_LOGIN: // アプリ内ゼロタップログイン
                    case CHROME_ZERO_TAP_LOGIN: // Chrome系ゼロタップログイン
                        pageName = "login_zerotap";
                        break;
                    case DEEP_LINK_LOGIN: // ディープリンクログイン
                        pageName = "login_deeplink";
                        break;
                }

                if (pageName != null) {
                    HashMap<String, String> eventDetails = CybeVioUlt.buildParams("completion", isLoggedIn, pageName,
                            isLoggedIn ? "success" : "faild");
                    SsoLoginListener loginListener = tracker.listener;
                    if (loginListener != null) {
                        loginListener.onLoginEvent("login_done", eventDetails);
                    }
                }
                if (isLoggedIn) {
                    // A non-null serviceUrl marks a login inside the WebView and is reported with
                    // the URL; otherwise plain onLoginSuccess is used. Each outcome is also posted
                    // to trackingData as a map whose "event" entry names the callback.
                    if(serviceUrl == null){
                        tracker.trackingData.postValue(MapsKt.mutableMapOf(
                                new Pair<>("event", "onLoginSuccess"),
                                new Pair<>("login_type_detail", loginTypeDetail)));
                        SsoLoginListener loginListener = tracker.listener;
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(loginTypeDetail);
                        }
                    } else {
                        tracker.trackingData.postValue(MapsKt.mutableMapOf(
                                new Pair<>("event", "onLoginSuccessForWebView"),
                                new Pair<>("login_type_detail", loginTypeDetail),
                                new Pair<>("service_url", serviceUrl)
                        ));
                        SsoLoginListener loginListener = tracker.listener;
                        if (loginListener != null) {
                            loginListener.onLoginSuccessForWebView(loginTypeDetail, serviceUrl);
                        }
                    }
                } else {
                    tracker.trackingData.postValue(MapsKt.mutableMapOf(
                            new Pair<>("event", "onLoginFailure"),
                            new Pair<>("login_type_detail", loginTypeDetail)
                    ));
                    SsoLoginListener loginListener = tracker.listener;
                    if (loginListener != null) {
                        loginListener.onLoginFailure(loginTypeDetail);
                    }
                }
            }
        }
        // The toast needs both the flag and login notification turned on, and also the stored id
        // token for the alias; without the token only a warning is logged.
        if (showToast && YJLoginManager.getInstance().isNotifyLogin()) {
            Context appContext = getApplicationContext();
            IdToken idToken = AccountStore.getInstance().getIdToken(appContext);
            if (idToken != null) {
                Toast.makeText(getApplicationContext(), idToken.alias + "でログインしました",
                        Toast.LENGTH_LONG).show();
            } else {
                LevelLogger.logWarn("g", "failed to load idToken of the login YID");
            }

        }
        // Cookies are flushed before the activity finishes.
        CommonUtils2.flushCookies();
        finish();
    }

    /**
     * @return ログインアクティビティが使用するタイプを返します
     *
     * @see SSOLoginTypeDetail
     */
    public abstract SSOLoginTypeDetail getLoginTypeDetail();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsso_webview_app_login);
        this.statusBarColor = getIntent().getStringExtra("StatusBarColor");

        // The handler must exist before showProgress below; it starts unpaused, so the show
        // message is handled once the main loop runs.
        progressHandler = new ProgressDialogHandler();
        progressHandler.activity = this;

        if (showProgressOnCreate) {
            showProgress();
        }

        if (sendConfirmationOnCreate) {
            boolean isLoggedIn = YJLoginManager.isLoggedIn(this);
            SSOLoginTypeDetail loginTypeDetail = getLoginTypeDetail();
            SsoTracker tracker = YJLoginManager.getInstance().getNotification();
            String pageName = null;
            if (tracker != null) {
                // Same mapping as completeLogin except that CHROME_ZERO_TAP_LOGIN has no case
                // here, so that type sends no login_action event, though onConfirmationShown is
                // still called when a listener exists.
                switch (loginTypeDetail) {
                    case PROMOTION_LOGIN:
                        pageName = "login_promo";
                        break;
                    case LOGIN_ANOTHER_ACCOUNT: // アカウントスイッチ
                    case REQUEST_LOGIN: // アプリ内ログイン実行
                        pageName = "login_onetap";
                        break;
                    case ZERO_TAP_LOGIN: // アプリ内ゼロタップログイン
                        pageName = "login_zerotap";
                        break;
                    case DEEP_LINK_LOGIN: // ディープリンクログイン
                        pageName = "login_deeplink";
                        break;
                }

                SsoLoginListener loginListener = tracker.listener;
                if (loginListener != null) {
                    loginListener.onConfirmationShown();
                }
                if (pageName != null) {
                    HashMap<String, String> eventDetails = CybeVioUlt.buildParams("confirmation", isLoggedIn, pageName, "new");
                    SsoLoginListener eventListener = tracker.listener;
                    if (eventListener != null) {
                        eventListener.onLoginEvent("login_action", eventDetails);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the activity detached, processMessage drops any message that arrives after
        // destruction.
        progressHandler.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the handler queues messages instead of running fragment transactions.
        this.progressHandler.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (statusBarColor != null && !statusBarColor.isEmpty()) {
            // ステータスバーの色の設定
            String color = statusBarColor;
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException for a colour string it does not
            // recognise.
            window.setStatusBarColor(Color.parseColor(color));
        }

        // The activity is re-attached before flushing so queued show and hide messages act on this
        // instance.
        progressHandler.activity = this;
        progressHandler.flushPendingMessages();
    }
}
