/*
 * Runs the browser-sync token request off the main thread, then on the main thread turns the
 * result into the sign-in URI opened in a Custom Tab. doInBackground returns the token, or null
 * after logging the exception message. onPostExecute closes the progress display either way; on
 * failure it ends the host activity with the browser-login failure code, on success it builds the
 * URI and warms up Custom Tabs with BrowserSyncLaunchCallback. The host must be a
 * BrowserSyncActivity whose progressHandler is already set, as onConfirmRequested does before
 * execute.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import customtabs.ChromeCustomTabsManager;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import app.data.LevelLogger;
import app.text.TextBuilders;

/**
 * トークンリクエスト実行用タスククラス
 */
public class BsTokenTask extends AsyncTask<Integer, Void, String> {

    public static final String TAG = BsTokenTask.class.getSimpleName();
    public BrowserSyncHost host;
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public String nonce;

    /**
     * コンストラクタ
     * @param context ApplicationContext
     */
    public BsTokenTask(Context context, String nonce, BrowserSyncHost host) {
        this.host = host;
        // Only the application context is kept.
        this.context = context.getApplicationContext();
        this.nonce = nonce;
    }


    /**
     * バックグラウンドでの処理
     * @return 取得したBsToken（取得失敗時はnull）
     */
    @Override
    public String doInBackground(Integer... params) {

        String bsToken = null;
        try {
            // A new client per run sends the nonce that the activity later compares with the deep
            // link.
            BsTokenClient tc = new BsTokenClient(context, nonce);
            tc.fetchToken();
            bsToken = tc.token;
        } catch (BsTokenClientException e) {
            LevelLogger.logWarn(TAG, TextBuilders.startBuilder("Failed to get BsToken. Error Message is \"")
                    .append(e.getMessage())
                    .append("\"").toString()
            );
        }

        // Null from any caught failure is what onPostExecute treats as an error.
        return bsToken;
    }


    /**
     * バックグラウンド処理が終了した後の処理
     * 渡されたresultが空だった場合はエラー処理を行う。
     * @param resultUrl 取得したBsToken
     */
    @Override
    public void onPostExecute(String resultUrl) {
        // An empty token is handled the same as null.
        if (TextUtils.isEmpty(resultUrl)) {
            final BrowserSyncActivity activity = (BrowserSyncActivity) this.host;
            activity.progressHandler.sendMessage(
                    activity.progressHandler.obtainMessage(2)
            );
            // -1 equals the activity's FAILED_BROWSER_LOGIN, so the failure toast and
            // onAuthorizationFailed(false) follow.
            activity.finishWithCode(-1);
        } else {
            final BrowserSyncActivity activity = (BrowserSyncActivity) this.host;

            String urischeme = activity.redirectUri;
            final YJLoginManager ylm = YJLoginManager.getInstance();
            Uri.Builder builder = new Uri.Builder();
            // Scheme, authority and path are copied from the fixed sign-in address, then the query
            // parameters are appended and encoded by Uri.Builder.
            Uri sloginUri = Uri.parse("https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/slogin");
            builder.scheme(sloginUri.getScheme());
            builder.authority(sloginUri.getAuthority());
            builder.path(sloginUri.getPath());
            builder.appendQueryParameter("token", resultUrl);
            builder.appendQueryParameter("login_type", "browsersync");
            // The activity's custom scheme; the browser comes back through it as the deep link
            // that onResume parses.
            builder.appendQueryParameter("redirect_uri", urischeme);
            builder.appendQueryParameter("client_id", ylm.getClientId());
            builder.appendQueryParameter("login_type_detail", SSOLoginTypeDetail.BROWSER_LOGIN_SYNC.getValue());
            builder.appendQueryParameter("sdk", "6.7.4a");
            final Uri url = builder.build();

            // ローディングを閉じてChrome Custom Tabsを起動する
            activity.progressHandler.sendMessage(
                    activity.progressHandler.obtainMessage(2)
            );
            ChromeCustomTabsManager launcher = ChromeCustomTabsManager.getInstance();
            // Both warm-up outcomes launch the same URI, and the callback sets chromeLaunched
            // first.
            launcher.warmUp(
                    activity.getApplicationContext(),
                    url,
                    new BrowserSyncLaunchCallback(activity, url)
            );
        }
        // Clearing the references once the result is handled keeps the finished task from holding
        // the activity.
        host = null;
        context = null;
    }

}
