/*
 * Singleton that holds the login SDK settings (client ID, redirect scheme, scope and notification
 * options) and answers login and token questions from the account store. init stores the client ID
 * and scheme on every call. Defaults, the tracker and the store migration are set up only on the
 * first init in the process, which may also start a background thread that encrypts and saves the
 * store's secret key. Login checks compare the stored ID-token expiry with the current time in
 * seconds. The refresh path reuses a stored access token unless it expires within an hour;
 * otherwise it calls the token endpoint and writes the encrypted new token and its expiry into
 * that account's preferences.
 */
package jp.co.weltalin.cybevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.data.LevelLogger;

import app.effect.FileUtils2;

import app.logout.YahooLoginHelper;

import app.logout.LogoutResultListener;

import app.oidc.IdToken;

import app.util3.CommonUtils2;

import app.util3.LogoutCallback;

import account.store.AccountStore;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.cybevio.core.oauth2.RefreshTokenException;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.data.util.CryptoUtils;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.cybevio.security.keystore.CybeVioSecureException;
import jp.co.weltalin.cybevio.sso.CustomizeViewInfo;
import jp.co.weltalin.cybevio.sso.SsoLoginListener;
import jp.co.weltalin.cybevio.sso.SsoTracker;
import jp.co.weltalin.cybevio.sso.fido.LocalAuthenticationPromotionOptions;
import jp.co.weltalin.cybevio.sso.logout.LogoutInvisibleActivity;

import token.TokenRequest;

import token.TokenResult;


import crypto.SecureCipher;
import crypto.SecureCipherProvider;

import cybevio.prefs.AccountPrefs;
import cybevio.prefs.CommonPrefs;

/**
 * このクラスは共通認証を利用するアプリ間SSOの
 * 一連の処理を実装したクラスです。
 */
public class YJLoginManager {
    private static final String VERSION = "6.7.4";
    private static final String TAG = YJLoginManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static YJLoginManager instance;
    private String clientId;
    private String customUriScheme;
    private boolean notifyLogin;
    private boolean carrierLogin;
    private boolean enableChromeZeroTapLogin;
    /**
     * Space-joined scope string built by setScope; the first init sets it to "openid profile".
     */
    private String scope;
    /**
     * Created only in init, so getLiveData and setNotificationCallback throw NullPointerException
     * if called before it.
     */
    private SsoTracker notification;
    private CustomizeViewInfo promotionViewInfo;
    private LocalAuthenticationPromotionOptions localAuthenticationPromotionOptions;

    public static final int defaultCode = 0;
    private static final String NON_LOGIN_PROFILE_PICTURE_URL = "http://i.yimg.jp/images/account/sp/img/display_name/user/512/00.png";

    public String extraParam;
    public String loginHint;

    //The constants.
    private final String COLOR_CHECK = "#[0-9A-Fa-f]{8}";
    // セレクトログイン画面カスタマイズ用情報格納オブジェクト
    private CustomizeViewInfo selectYidViewInfo;
    private final List<Object> refreshTokenListenerList = new LinkedList<Object>();

    private final Object mLockObj = new Object();
    private boolean isRefreshTokenRunning = false;

    /**
     * Static, so it is shared by the whole process. Once it is true, later init calls only replace
     * the client ID and redirect scheme.
     */
    private static Boolean sdkInitialized = false;

    /**
     * コンストラクタ
     */
    private YJLoginManager() {
    }


    public static String getTag() {
        return TAG;
    }


    public static synchronized YJLoginManager getInstance() {
        if (instance == null) {
            instance = new YJLoginManager();
        }
        return instance;
    }

    /**
     * ログイン状態（ログインしているか）を確認します。
     *
     * @param context コンテキスト
     * @return boolean ログイン状態
     */
    public static boolean isLoggedInAndVerified(Context context) {
        Context appContext = context.getApplicationContext();

        // Both conditions are required: an unexpired stored ID token and a login cookie. If either
        // is missing, the result is false and logout status is logged.
        if (hasStoredLogin(appContext) && CommonUtils2.hasLoginCookie(appContext)) {
            LevelLogger.logInfo(TAG, "Status is Login.");
            return true;
        } else {
            LevelLogger.logInfo(TAG, "Status is Logout.");
            return false;
        }
    }

    /**
     * ログイン状態（ログインしているか）を確認します。
     *
     * @param context コンテキスト
     * @return boolean ログイン状態
     */
    public static boolean isLoggedIn(Context context) {
        Context appContext = context.getApplicationContext();

        // Checks the stored ID token only; cookies are not consulted, unlike
        // isLoggedInAndVerified.
        if (hasStoredLogin(appContext)) {
            LevelLogger.logInfo(TAG, "Status is Login.");
            return true;
        } else {
            LevelLogger.logInfo(TAG, "Status is Logout.");
            return false;
        }
    }

    /**
     * Whether an expiry time (seconds) has passed: true when it lies before the current time.
     */
    private static boolean isExpired(Context context, long expirationSeconds) {
        // Uses a strict comparison, so an expiry equal to the current second does not count as
        // expired.
        return expirationSeconds < DataUtils.currentTimeSeconds();
    }

    /**
     * このメソッドはログイン済みかどうかをIdTokenの有無、期限切れ有無で判定する。<br>
     * <br>
     * NOTICE: CookieやBrowserに依存しないため、ユーザがアプリ側からログアウトした場合や外部ログアウトが実行されて も、
     * 必ずしも期待値を返すとは限りません。
     *
     * @param context Context
     * @return boolean true:ログイン済. false:未ログイン
     */
    public static boolean hasStoredLogin(Context context) {
        Context appContext = context.getApplicationContext();

        IdToken storedToken = AccountStore.getInstance().getIdToken(appContext);
        long currentTimeSeconds = DataUtils.currentTimeSeconds();

        // Counts as logged in only when an ID token is stored and its expiry (seconds) is not before
        // the current time in seconds.
        if (storedToken != null && storedToken.expiration >= currentTimeSeconds) {
            return true;
        }
        return false;
    }

    /**
     * Client IDを入力されたものに変更します。
     *
     * @param clientId <String> 変更するClient ID
     */
    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * カスタムスキーマを入力されたものに変更します。
     *
     * @param customUriScheme String　変更するカスタムスキーマ
     */
    private void setCustomUriScheme(String customUriScheme) {
        this.customUriScheme = customUriScheme;
    }

    /**
     * プロモーション画面のカスタマイズ情報をintentに設定します。
     *
     * @param intent プロモーション画面のカスタマイズ情報設定先intent
     */
    private void setPromotionView(Intent intent) {
        // Stores the promotion view settings under the extra key "customViewInfo" for the started
        // screen to read.
        intent.putExtra("customViewInfo", promotionViewInfo);
    }

    /**
     * キャリアログインの有効/無効状態を獲得します。
     *
     * @return boolean 現在のキャリアログインの有効/無効状態
     */
    public boolean isCarrierLogin() {
        return carrierLogin;
    }

    /**
     * 利用されているClient IDを獲得します。
     *
     * @return String 利用されているClient ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 利用されているカスタムスキーマを獲得します。
     *
     * @return String 利用されているカスタムスキーマ
     */
    public String getCustomUriScheme() {
        return customUriScheme;
    }


    /**
     * Chrome Zero Tap Loginの有効/無効状態を獲得します。
     * @return Chrome Custom Tabsを使ったZero Tap Loginが設定されていればtrue、されていなければfalse(default)
     */
    public boolean isEnableChromeZeroTapLogin() {
        return enableChromeZeroTapLogin;
    }

    /**
     * SDKから呼び出し元アプリへ表示するFIDOの認証方式の登録促進ダイアログの設定値を取得します。
     *
     * @return 登録促進ダイアログの設定値
     */
    public LocalAuthenticationPromotionOptions getLocalAuthenticationPromotionOptions() {
        return localAuthenticationPromotionOptions;
    }

    /**
     * ログイン状態変更を通知するCallbackを獲得します。
     *
     * @return SsoTracker SSOログイン通知
     */
    public SsoTracker getNotification() {
        return notification;
    }

    public LiveData<Map<String, Object>> getLiveData() {
        // Exposes the tracker's LiveData; this needs init to have created the tracker.
        return this.notification.trackingData;
    }

    /**
     * ログイン状態変更を通知する設定状態を獲得します。
     *
     * @return boolean ログイン状態変更の通知設定状態
     */
    public boolean isNotifyLogin() {
        return notifyLogin;
    }

    /**
     * OpenIdのSCOPEを取得します。
     *
     * @return SCOPE
     */
    public String getScope() {
        return scope;
    }


    /**
     * アクセストークンの有効期限判定をします。
     *
     * @param context Context
     * @return boolean true:アクセストークンの有効期限切れ false:アクセストークン不在or有効期限内
     */
    public boolean isAccessTokenExpired(Context context) {
        Context appContext = context.getApplicationContext();

        // accessTokenの有効期限
        long expirationTime;
        // 実際の時間
        long nowTime = DataUtils.currentTimeSeconds();

        AccountStore tokenStore = AccountStore.getInstance();
        TokenResult tokenResult = tokenStore.getAccessToken(appContext);
        //accessTokenが保存されているか否かによって判断
        boolean isExpired = false;
        // With no stored access token, the method reports "not expired".
        if (null == tokenResult) {   //保存されていなければfalseを返す
            isExpired = false;
        } else {
            expirationTime = tokenResult.expiration;
            long diff = expirationTime - nowTime;
            // Example: expiry 1000 and now 1001 give diff -1, so the token counts as expired. An
            // expiry equal to now gives diff 0 and still counts as valid.
            if (diff >= 0) {
                LevelLogger.logInfo("r", "AccessToken is not expired.");
                isExpired = false;
            } else {
                LevelLogger.logInfo("r", "AccessToken is expired.");
                isExpired = true;
            }
        }
        return isExpired;
    }

    public CustomizeViewInfo getSelectYidViewInfo() {
        return this.selectYidViewInfo;
    }

    /**
     * The method is synchronized on the instance. The client ID and redirect scheme are replaced
     * even when the SDK is already initialized.
     */
    public synchronized void init(Context context, String clientId, String redirectUrl) {
        Context appContext = context.getApplicationContext();

        // 引数で渡されたClient IDとカスタムスキーマを設定
        this.setClientId(clientId);
        this.setCustomUriScheme(redirectUrl);

        if (YJLoginManager.sdkInitialized.booleanValue()) {
            return;
        }

        this.setScope("openid", "profile");

        this.notifyLogin = true;
        this.carrierLogin = true;
        this.enableChromeZeroTapLogin = false;

        // プロモーション画面設定値の初期化
        this.localAuthenticationPromotionOptions = new LocalAuthenticationPromotionOptions(false, 0L);

        this.notification = new SsoTracker();
        // The flag is set before migration and key handling, so a later init will not repeat them
        // even if those steps throw.
        YJLoginManager.sdkInitialized = true;

        AccountStore tokenStore = AccountStore.getInstance();
        // Migration runs before the secret-key check, so the check sees migrated data.
        tokenStore.migrate(appContext);

        // Only when the store reports an unencrypted secret key does a separate thread generate
        // the keystore cipher and encrypt the key, which keeps that work off the calling thread.
        if (!tokenStore.isSecretKeyEncrypted(context)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long start = SystemClock.elapsedRealtime();
                    SecureCipherProvider.create(context);
                    long elapsed = SystemClock.elapsedRealtime() - start;
                    // The logged time covers only the first cipher creation, in milliseconds from
                    // elapsedRealtime.
                    LevelLogger.logInfo(YJLoginManager.getTag(), "Generate KeyStore key. Generate time is " + elapsed + "[ms]");
                    AccountStore tokenStore = AccountStore.getInstance();
                    SecureCipher key = SecureCipherProvider.create(context);

                    String encryptedSecretKey = null;
                    try {
                        // The stored secret key is transformed with the keystore cipher into a
                        // Base64 string, which is then saved.
                        encryptedSecretKey = CryptoUtils.hashToBase64(tokenStore.getSecretKey(context), key);
                    } catch (CybeVioSecureException e) {
                        LevelLogger.logError("a", "Failed to encrypt the SecretKey.");

                        // The client ID is read from the singleton when the thread runs; the event
                        // is sent only when it is non-empty.
                        String clientId = YJLoginManager.getInstance().getClientId();
                        if (!TextUtils.isEmpty(clientId)) {
                            EventLogger eventLogger = new EventLogger(context, clientId);
                            eventLogger.sendLog("encryptLocaleKey_error", e.getMessage());
                        }

                        // 暗号化に失敗した場合は保存済みのSecretKeyを削除する
                        if (tokenStore.storage == null) {
                            tokenStore.storage = new CommonPrefs(context);
                        }
                        SharedPreferences.Editor editor = tokenStore.storage.prefs.edit();
                        // When encryption fails, the stored secret-key entry is removed, and
                        // keystore_migrated is left unset.
                        editor.remove("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510");
                        editor.apply();
                        return;
                    }

                    // 暗号化したSecretKeyを保存し、移行済みとする
                    if (tokenStore.storage == null) {
                        tokenStore.storage = new CommonPrefs(context);
                    }
                    SharedPreferences.Editor editor = tokenStore.storage.prefs.edit();
                    // The encrypted value replaces the stored secret key under the same preference
                    // key, and keystore_migrated records that the step is done. apply writes to
                    // disk asynchronously.
                    editor.putString("65204e19646c8b0039c45512750d87502440460efbb02f8dd75f5fbb78521510", encryptedSecretKey);
                    editor.putBoolean("keystore_migrated", true);
                    editor.apply();
                }
            });
            // Catches anything thrown out of run; CybeVioSecureException is handled inside run. It
            // sends one generic event with the client ID current at that moment.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    EventLogger eventLogger = new EventLogger(context, getClientId());
                    String message = "error:encrypt SecretKey";
                    eventLogger.sendLog("YCSecure", message);
                }
            });
            thread.start();
        }
    }

    /**
     * リフレッシュトークンを取得します。
     *
     * @param context Context
     * @return String リフレッシュトークン
     */
    public String getRefreshTokenValue(Context context) {
        Context appContext = context.getApplicationContext();

        // Returns the ID token string held by the account store for the application context.
        return AccountStore.getInstance().getIdTokenString(appContext);
    }

    /**
     * YIDを取得します。
     *
     * @param context Context
     * @return String YID
     */
    public String getIdTokenValue(Context context) {
        Context appContext = context.getApplicationContext();

        // Returns the YID of the currently selected login from the account store.
        return AccountStore.getInstance().getLoginYid(appContext);
    }

    /**
     * ログアウトを行う画面を起動します。
     * 呼び出し元では requestCode を指定し、onActivityResult() で結果を受け取ってください。
     *
     * @param activity    Activity
     * @param requestCode 結果を受け取る為のrequestCode。
     */
    public void startLogout(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), LogoutInvisibleActivity.class);
        // The result arrives in the caller's onActivityResult under the given requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 対象YIDの端末内ログイン情報を削除します。 </br></br>
     * ・引数LogoutResultListenerを実装することで処理の成否に応じたフローを実装可能です。
     *
     * @param context  Context
     * @param targetId ログアウトを行いたいYID。
     * @param callback ステータスに応じた処理を実装するためのコールバッククラス。
     *
     * @see LogoutResultListener
     */

    public void logoutTargetYid(Context context, String targetId, LogoutResultListener callback) {
        Context appContext = context.getApplicationContext();

        AccountStore tokenStore = AccountStore.getInstance();

        // The comparison ignores case. When no YID is selected, the stored value is null,
        // equalsIgnoreCase returns false, and the other-account branch runs.
        boolean isCurrentYid = targetId.equalsIgnoreCase(tokenStore.getLoginYid(appContext));
        if (isCurrentYid) {
            // 現在のセレクト済みYIDのログアウト処理
            YahooLoginHelper.openLogin(appContext, new LogoutCallback(
                    this, tokenStore, appContext, targetId, context,
                    callback), false);
        } else {
            // 現在のセレクト済みでないYIDのログアウト処理
            // 対象のYIDがログインしているかチェック
            String foundYid = null;
            List<String> appLoginIdList = tokenStore.getLoginYidList(context);
            // A null result from the search means the target is not in the login list.
            foundYid = FileUtils2.findInList(appLoginIdList, targetId);
            boolean isYidLoggedIn = foundYid != null;

            if (isYidLoggedIn) {
                // ログインYIDリストからYIDを削除
                tokenStore.deleteAccount(appContext, targetId);
                tokenStore.deleteLoginYid(context, targetId);
                callback.onSuccess();
            } else {
                // 対象のYIDは未ログインの状態。何もしない
                LevelLogger.logWarn(TAG, "Target yid is not login yet.");
                // An unknown target changes nothing and is reported through onFailure.
                callback.onFailure();
            }
        }
    }

    /**
     * アクセストークンを更新します。<br>
     * 現時点でログインしているYIDに対して、アクセストークンの更新を行います。<br>
     *
     * @param context
     * @return String アクセストークン
     */
    public String refreshAccessToken(Context context) throws RefreshTokenException {
        // This locks the same monitor as the synchronized refreshAccessTokenForYid, so the nested
        // call re-enters the lock without blocking.
        synchronized (this) {
            Context appContext = context.getApplicationContext();

            // ログイン中のYIDを取り出す。
            AccountStore tokenStore = AccountStore.getInstance();
            // Despite its name, this variable holds the selected YID, and null means nobody is
            // logged in.
            String idToken = tokenStore.getLoginYid(appContext);
            if (idToken == null) {
                //セレクトYIDがログインしていなければ、何もしない
                LevelLogger.logWarn(TAG, "Failed to refresh AccessToken. Status is Logout.");
                return null;
            } else {
                // Refreshing the selected account always respects the expiry check.
                return refreshAccessTokenForYid(appContext, idToken, false);
            }
        }
    }

    /**
     * 対象のYIDのアクセストークンを更新します。
     *
     * @param context       Context
     * @param targetYid     対象のYID
     * @param forceRefresh  有効期限に関係なくリフレッシュを行う場合はtrue
     * @return String アクセストークン
     */
    public synchronized String refreshAccessTokenForYid(Context context, String targetYid, boolean forceRefresh) throws RefreshTokenException {
        Context appContext = context.getApplicationContext();
        LevelLogger.logInfo(TAG, "Refreshing AccessToken and checking token expiration.");

        AccountStore tokenStore = AccountStore.getInstance();

        // A null or empty target returns null before the store is touched.
        if (TextUtils.isEmpty(targetYid)) {
            LevelLogger.logWarn(TAG, "Failed to refresh AccessToken. Target YID is empty.");
            return null;
        }

        List<String> loginYidList = tokenStore.getLoginYidList(appContext);
        // Only YIDs in the stored login list can be refreshed; otherwise the method returns null.
        if (loginYidList == null || !(loginYidList.contains(targetYid))) {
            LevelLogger.logWarn(TAG, "Failed to refresh AccessToken. Target YID is logout.");
            return null; // 未ログイン状態
        }

        TokenResult tokenResult = tokenStore.getAccessTokenForYid(appContext, targetYid);
        if (tokenResult == null) {
            return null;
        }

        // forceRefreshがtrueの場合、有効期限の判定をスキップする
        if (!forceRefresh) {
            // 1時間以内に期限切れとなる場合も期限切れとみなす
            long currentTimeSeconds = DataUtils.currentTimeSeconds();
            boolean aboutAccessTokenExpired;
            // Tokens that expire within 3600 seconds are refreshed early. Example: expiry 10000
            // and now 7000 give 10000 - 10600 = -600, so a refresh happens. With now 6400 the
            // result is 0 and the stored token is returned.
            if (tokenResult.expiration - (currentTimeSeconds + 3600L) >= 0L) {
                LevelLogger.logInfo("r", "AccessToken is not expired.");
                aboutAccessTokenExpired = false;
            } else {
                LevelLogger.logInfo("r", "AccessToken is expired.");
                aboutAccessTokenExpired = true;
            }
            if (!aboutAccessTokenExpired) {
                return tokenResult.accessToken;
            }
        }


        String refreshToken = tokenResult.refreshToken;
        // The stored refresh token, the client ID and the SDK version go into the request.
        // idTokenExpiry and result are read right after execute returns.
        TokenRequest tokenRequest = new TokenRequest(appContext, "https://yjapp.auth.login.weltalin.co.jp/cybevio/v2/token",
                refreshToken, this.clientId, VERSION);
        tokenRequest.execute();
        long idTokenExp = tokenRequest.idTokenExpiry;
        TokenResult tokens = tokenRequest.result;
        // If isExpired reports the returned ID token expiry, RefreshTokenException with code "702" is
        // thrown and nothing is saved.
        boolean isExpired = isExpired(appContext, idTokenExp);
        if (isExpired) {
            String errorDescription = "IdToken is expired. [be thrown by " + TAG + "]";
            String errorMessage = "expired_idToken";
            String errorCode = "702";

            LevelLogger.logInfo(TAG, "error=expired_idToke, error_description=IdToken is expired.");

            throw new RefreshTokenException(errorMessage, errorDescription, errorCode);
        }

        Date date = new Date();

        // The returned expiration is added to the current time as a number of seconds, minus 60.
        // Example: now 1,000,000 s and expiration 3600 give a stored expiry of 1,003,540.
        long refreshNewExpiredSec = date.getTime() / 1000 + tokens.expiration - 60;
        String refreshNewAccessToken = tokens.accessToken;
        // リフレッシュトークンは更新しない
        String refreshNewRefreshToken = null;

        // Locking the store instance serializes this write with other code that locks the same
        // object.
        synchronized (tokenStore) {
            if (TextUtils.isEmpty(targetYid)) {
                LevelLogger.logWarn("a", "Failed to save AccessToken. YID is empty.");
            } else {
                String prefsName = tokenStore.getSavedAccountKey(appContext, targetYid);
                // The account's preferences file is named by the store's saved account key for the
                // YID; 2 is passed through unchanged.
                AccountPrefs accountPrefs = new AccountPrefs(appContext, prefsName, 2);
                byte[] secretKey = tokenStore.getSecretKey(appContext);
                // The new access token is encrypted with the store's secret key and saved as
                // Base64.
                String encryptedAccessToken = CryptoUtils.encryptToBase64(refreshNewAccessToken, secretKey);
                String encryptedRefreshToken = null;
                if (!TextUtils.isEmpty(refreshNewRefreshToken)) {
                    encryptedRefreshToken = CryptoUtils.encryptToBase64(refreshNewRefreshToken, secretKey);
                }
                SharedPreferences.Editor editor = accountPrefs.prefs.edit();
                editor.putString(accountPrefs.ivAccessTokenKeyName, encryptedAccessToken);
                editor.putLong(accountPrefs.accessTokenExpKeyName, refreshNewExpiredSec);
                if (!TextUtils.isEmpty(encryptedRefreshToken)) {
                    editor.putString(accountPrefs.ivRefreshTokenKeyName, encryptedRefreshToken);
                }
                // apply commits the edit asynchronously, so the new token is on disk only after
                // the write finishes.
                editor.apply();
            }
        }

        // The caller receives the new token in plain form, not the encrypted stored value.
        return tokens.accessToken;
    }

    /**
     * ログイン状態の変更を通知するリスナーを設定します。<br>
     *
     * @param callback ログイン状態の変更の通知に使用するリスナー
     */
    public void setNotificationCallback(SsoLoginListener callback) {
        // Replaces any earlier listener; this needs init to have created the tracker.
        this.notification.listener = callback;
    }

    /**
     * ログイン状態の変更通知の設定を行います。
     *
     * @param notifyLogin ログイン状態変更の通知を行う場合にはtrue、行わない場合にはfalse
     */
    public void setNotifyLogin(boolean notifyLogin) {
        this.notifyLogin = notifyLogin;
    }

    /**
     * OpenIdのSCOPEを設定します。 scopeの各項目は半角スペースで区切ります。<br>
     * 例)"openid nickname user_birthday gender";<br>
     * 初期化時には"openid profile"が設定されます。
     */
    public void setScope(String... scopes) {
        StringBuilder scopeBuilder = new StringBuilder();
        String space = "";
        // The separator is added from the second item on. Example: ("openid", "profile") gives
        // "openid profile", while no arguments give an empty scope.
        for (String str : scopes) {
            scopeBuilder.append(space);
            scopeBuilder.append(str);
            space = " ";
        }
        this.scope = scopeBuilder.toString();
    }

}
