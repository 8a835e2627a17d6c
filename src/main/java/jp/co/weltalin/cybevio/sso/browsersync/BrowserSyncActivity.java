/*
 * Runs the browser sign-in sync flow for a user who is already logged in. onCreate checks that
 * Custom Tabs can be used and that the user is logged in and verified, then creates a per-flow
 * nonce and shows BrowserSyncDialogFragment. Confirming starts BsTokenTask, which fetches a token
 * and opens the sign-in page in a Custom Tab through BrowserSyncLaunchCallback; declining or
 * cancelling ends with a cancel result. The browser comes back through a deep link that
 * onNewIntent stores as the current intent, and onResume checks its nonce and numeric result code.
 * redirectUri, nonce and chromeLaunched survive recreation through onSaveInstanceState.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.security.SecureRandom;
import java.util.Objects;

import account.store.AccountStore;
import customtabs.ChromeCustomTabsManager;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.sso.ProgressDialogHandler;
import jp.co.weltalin.cybevio.sso.SsoLoginListener;
import app.data.LevelLogger;
import app.text.TextBuilders;
import app.oidc.IdToken;
import app.util3.CommonUtils2;

/**
 * ブラウザにもログインするかどうかを決定するActivity
 */
public class BrowserSyncActivity extends FragmentActivity implements BrowserSyncHost, BrowserSyncDialogFragment.BrowserSyncDialogListener {

    // BrowserSync画面用カスタムURIスキーム
    public String redirectUri;
    // Chrome CustomTabs起動フラグ
    public boolean chromeLaunched = false;
    // ローディング画面ハンドラ
    public ProgressDialogHandler progressHandler;

    private static final String TAG = "BrowserSyncActivity";

    // ログイン結果の通知で用いるコード
    private static final int FAILED_BROWSER_LOGIN = -1;
    /**
     * Used when the flow cannot start: Custom Tabs unavailable, user not logged in and verified,
     * or no custom redirect scheme in the launch intent.
     */
    private static final int FAILED_ILLEGAL_CALL = -2;
    /**
     * The only code that reports onAuthorizationFailed(true); used when the dialog is declined or
     * cancelled, or when the user comes back from the tab without a deep link.
     */
    private static final int FAILED_CANCEL = -3;
    /**
     * Used when a deep link's nonce is missing or differs from the one generated for this flow.
     */
    private static final int FAILED_INVALID_CALL = -999;

    // ディープリンクで戻ってきた時のチェック用nonce
    public String nonce = null;
    public EventLogger ultLogger = null;
    /**
     * Set once finishWithCode has run, so any later call does nothing and only one failure result
     * is reported.
     */
    public boolean finished = false;



    /**
     * The nonce is generated only on a fresh start; after recreation the saved one is restored, so
     * a deep link answering the earlier token request still matches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ultLogger = new EventLogger(BrowserSyncActivity.this, YJLoginManager.getInstance().getClientId());
        final Context appContext = getApplicationContext();
        // シングルトンの初期化
        CommonUtils2 commonUtils;
        // Creates the shared CommonUtils2 instance at most once, under a class lock, and reuses it
        // afterwards.
        synchronized (CommonUtils2.class) {
            if (CommonUtils2.instance == null) {
                CommonUtils2.instance = new CommonUtils2();
            }
            commonUtils = CommonUtils2.instance;
        }
        Objects.requireNonNull(commonUtils);
        boolean isChromeAvailable = ChromeCustomTabsManager.isAvailable(appContext);

        // Each failed precondition ends the activity with FAILED_ILLEGAL_CALL before any saved or
        // intent state is read.
        if (!isChromeAvailable) {
            LevelLogger.logInfo(TAG, "Unable to use ChromeCustomTabs.");
            finishWithCode(FAILED_ILLEGAL_CALL);
        } else if (!YJLoginManager.isLoggedInAndVerified(getApplicationContext())) {
            LevelLogger.logInfo(TAG, "Please login before calling this method.");
            finishWithCode(FAILED_ILLEGAL_CALL);
        } else {
            if (savedInstanceState != null) {
                redirectUri = savedInstanceState.getString("uri");
                nonce = savedInstanceState.getString("bs_nonce");
                chromeLaunched = savedInstanceState.getBoolean("chrome_launch_flag");
            } else {
                redirectUri = getIntent().getStringExtra("browsersync_urischeme");
                SecureRandom sr = new SecureRandom();
                // 32 random bytes encode to a 43-character URL-safe string with no padding or line
                // breaks, so it can be sent as a query parameter unchanged.
                byte[] bytes = new byte[32];
                sr.nextBytes(bytes);
                nonce = Base64.encodeToString(bytes, Base64.URL_SAFE| Base64.NO_WRAP | Base64.NO_PADDING);
                // The view event is logged only on a fresh start, not after recreation.
                ultLogger.sendLog("browsersync", "view");
            }
            // Deep Linkにより生まれてきたインテントかどうかを判定
            // (ディープリンクにより戻ってきた場合はDataStringの内容が空でない)
            if (TextUtils.isEmpty(getIntent().getDataString())) {
                // カスタムURIスキームが未設定の場合はエラー
                if (TextUtils.isEmpty(redirectUri)) {
                    LevelLogger.logWarn(TAG, "Custom Uri Scheme is not set");
                    finishWithCode(FAILED_ILLEGAL_CALL);
                } else {
                    // After recreation the fragment manager may already hold a dialog under this
                    // tag; a showing one is dismissed before a new one is added, so the restored
                    // and the new dialog are not both on screen.
                    Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(BrowserSyncDialogFragment.DIALOG_TAG);
                    if (oldFragment instanceof DialogFragment) {
                        DialogFragment fragment = (DialogFragment) oldFragment;
                        Dialog dialog = fragment.getDialog();
                        if (dialog != null && dialog.isShowing()) {
                            fragment.dismiss();
                        }
                    }
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The fragment takes this activity as its listener in onAttach, because the
                    // activity implements BrowserSyncDialogListener.
                    BrowserSyncDialogFragment fragment = new BrowserSyncDialogFragment();
                    transaction.add(fragment, BrowserSyncDialogFragment.DIALOG_TAG);
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handler's reference to this activity; onResume sets it again on the live
        // instance.
        if (progressHandler != null) {
            progressHandler.activity = null;
        }
    }

    /**
     * Needed for the deep-link return: onResume reads getIntent(), so without setIntent it would
     * still see the original launch intent with no data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // カスタムURIスキームのデータを取得するため
        // このアクティビティが起動した時のIntentに大してセットし直す。
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the handler as paused; onResume reattaches the activity and calls
        // flushPendingMessages.
        if (progressHandler != null) {
            progressHandler.paused = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (progressHandler != null) {
            progressHandler.activity = this;
            progressHandler.flushPendingMessages();
        }

        // ディープリンクにより戻ってきた場合
        String dataString = getIntent().getDataString();
        // A non-empty data string means the browser returned through the deep link; a plain launch
        // skips straight to the chromeLaunched check.
        if (!TextUtils.isEmpty(dataString)) {

            Uri data = Uri.parse(dataString);
            // ちゃんとセットした nonceが同じか
            String checkNonce = data.getQueryParameter("nonce");
            // A link whose nonce is missing or does not match is not read as a result and ends
            // with FAILED_INVALID_CALL.
            if (TextUtils.isEmpty(checkNonce) || !checkNonce.equals(nonce)) {
                finishWithCode(FAILED_INVALID_CALL);
                return;
            }

            int errorCode;
            // A missing code also lands in the catch, because Integer.parseInt(null) throws
            // NumberFormatException.
            try {
                // URLの"code"が数値でない場合はエラー
                errorCode = Integer.parseInt(data.getQueryParameter("code"));
            } catch (NumberFormatException e) {
                finishWithCode(FAILED_BROWSER_LOGIN);
                return;
            }

            // Each range includes its lower bound and excludes its upper: 13000 through 14999
            // fail, 12000 through 12999 succeed, and anything else, such as 11999 or 15000, fails
            // in the last branch.
            if (errorCode < 15000 && errorCode >= 14000) {
                finishWithCode(FAILED_BROWSER_LOGIN);
                return;
            } else if (errorCode < 14000 && errorCode >= 13000) {
                finishWithCode(FAILED_BROWSER_LOGIN);
                return;
            } else if (errorCode < 13000 && errorCode >= 12000) {
                // リスナーへ通知
                YJLoginManager ylm = YJLoginManager.getInstance();
                // onAuthorizationRequired is sent for every code in the success range, before the
                // toast text is chosen.
                if(ylm.getNotification() != null) {
                    SsoLoginListener notification = ylm.getNotification().listener;
                    if (notification != null) {
                        notification.onAuthorizationRequired();
                    }
                }
                String resultMessage = "";
                // For example 12000 shows the account alias from the stored ID token (nothing if
                // there is none), 12001 or 12002 show the already-logged-in message, and 12500
                // only logs a warning.
                switch (errorCode) {
                    case 12000:
                        IdToken it = AccountStore.getInstance().getIdToken(getApplicationContext());
                        if (it != null) {
                            resultMessage = TextBuilders.appendTwo(new StringBuilder(), it.alias, "でブラウザーにログインしました");
                        }
                        break;
                    case 12001:
                    case 12002:
                        resultMessage = "すでにブラウザーでログイン中です";
                        break;
                    default:
                        LevelLogger.logWarn(TAG, "Unknown result success code.");
                }
                if (!TextUtils.isEmpty(resultMessage)) {
                    Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                }
                // Success calls finish directly, so no onAuthorizationFailed notification is sent.
                finish();
                return;
            } else {
                // No return follows, but finishWithCode has already set finished, so the
                // FAILED_CANCEL call below cannot report a second result.
                finishWithCode(FAILED_BROWSER_LOGIN);
            }
        }
        // Reaching here with chromeLaunched set means the user came back from the Custom Tab
        // without a deep link, which counts as a cancel; the flag is cleared before finishing.
        if (chromeLaunched) {
            chromeLaunched = false;
            finishWithCode(FAILED_CANCEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onCreate; chromeLaunched must survive recreation so a
        // return from the tab is still detected as a cancel.
        outState.putString("uri", redirectUri);
        outState.putBoolean("chrome_launch_flag", chromeLaunched);
        outState.putString("bs_nonce", nonce);
        super.onSaveInstanceState(outState);
    }

    /**
     * 結果コードに応じてトースト表示と通知を行い、Activityを終了する
     * @param code 結果コード
     */
    public final void finishWithCode(int code) {
        // Repeated calls are ignored; a code outside the four constants only finishes the
        // activity, with no toast or notification.
        if (finished) return;

        YJLoginManager ylm = YJLoginManager.getInstance();
        switch (code) {
            case FAILED_BROWSER_LOGIN:
                Toast.makeText(getApplicationContext(), "ブラウザーのログインに失敗しました", Toast.LENGTH_SHORT).show();
                if(ylm.getNotification() != null) {
                    ylm.getNotification().onAuthorizationFailed(false);
                }
                break;
            case FAILED_ILLEGAL_CALL:
                if(ylm.getNotification() != null) {
                    ylm.getNotification().onAuthorizationFailed(false);
                }
                break;
            case FAILED_CANCEL:
                if(ylm.getNotification() != null) {
                    ylm.getNotification().onAuthorizationFailed(true);
                }
                break;
            case FAILED_INVALID_CALL:
                Toast.makeText(getApplicationContext(), "不正な操作が行われました", Toast.LENGTH_SHORT).show();
                if(ylm.getNotification() != null) {
                    ylm.getNotification().onAuthorizationFailed(false);
                }
                break;
        }
        finished = true;
        finish();
    }

    @Override
    public void onConfirmRequested(BrowserSyncDialogFragment dialog) {
        ultLogger.sendLog("browsersync", "yes");
        dialog.dismiss();

        // Created on the first confirmation; onResume, onPause and onDestroy keep its activity
        // reference and paused state in step with the lifecycle.
        if (progressHandler == null) {
            progressHandler = new ProgressDialogHandler();
            progressHandler.activity = this;
        }
        // Message 1 carries the progress text; BsTokenTask sends message 2 when the request
        // finishes, which closes the loading display.
        progressHandler.sendMessage(progressHandler.obtainMessage(1, "通信中..."));
        // The task gets the same nonce the deep link is later checked against, and this activity
        // as host for the result.
        BsTokenTask task = new BsTokenTask(getApplicationContext(), nonce, this);
        task.execute();
    }

    @Override
    public void onDismissRequested(BrowserSyncDialogFragment dialog) {
        ultLogger.sendLog("browsersync", "cancel");
        dialog.dismiss();
        // Declining and cancelling log the same event and both end with FAILED_CANCEL.
        finishWithCode(FAILED_CANCEL);
    }

    @Override
    public void onCancelRequested(BrowserSyncDialogFragment dialog) {
        ultLogger.sendLog("browsersync", "cancel");
        dialog.dismiss();
        finishWithCode(FAILED_CANCEL);
    }
}
