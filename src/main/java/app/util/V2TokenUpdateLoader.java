/*
 * Runs the V2 token migration for a list of account YIDs on a background thread and reports one
 * Boolean. Under a lock on LauncherUtils.class it first checks the client ID, custom URI scheme
 * and shared snonce. For each account it then trades the stored ID token for a nonce, login
 * cookies, an authorization code with a new ID token, and finally an access and refresh token from
 * the token endpoint. The new tokens are encrypted and saved to the account's prefs. The overall
 * result is true only when no account recorded a failure.
 */
package app.util;

import launch.LauncherUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import account.store.AccountStore;

import app.data.AppDataStore;
import app.data.LevelLogger;

import app.util3.CommonUtils2;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oauth2.AuthorizationException;
import jp.co.weltalin.cybevio.core.oauth2.RefreshTokenException;
import jp.co.weltalin.cybevio.data.util.CryptoUtils;
import jp.co.weltalin.cybevio.data.util.DataUtils;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;

import cybevio.prefs.AccountPrefs;

import app.telvatra.TelvaTraHelper;

import token.TokenRequest;
import token.TokenResult;

import util.ResourceUtils;

import app.auth.webview.LoginWebActivity;

import request.IssueCookieRequest;

/**
 * Loader that updates the saved tokens of the given accounts to V2 tokens.
 */
public class V2TokenUpdateLoader extends AsyncTaskLoader<Boolean> {
    public Context context;
    /**
     * Iterated as is, and an empty list yields true.
     */
    public List<String> updateList;

    public V2TokenUpdateLoader(Context context, List<String> list) {
        super(context);
        this.context = context;
        this.updateList = list;
    }

    @Override
    public void onStartLoading() {
        // Loads on every start and caches no result, so each start repeats the whole migration.
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        LevelLogger.logInfo("a", "Update to V2 token.");

        String clientId;
        String customUriScheme;
        // The lock is held for the entire loop, including network calls, so
        // TokenUpdateCallbacks.onLoadFinished waits on it until the run ends.
        synchronized (LauncherUtils.class) {
            final YJLoginManager manager = YJLoginManager.getInstance();
            final AccountStore store = AccountStore.getInstance();
            clientId = manager.getClientId();
            customUriScheme = manager.getCustomUriScheme();

            String sharedSnonce = store.getSharedSnonce(context);

            boolean configOk = !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(customUriScheme) && !TextUtils.isEmpty(sharedSnonce);
            // Without any one of the three values nothing is attempted: the store is flagged as
            // having an update pending and false is returned.
            if (!configOk) {
                store.setUpdatePending(context, true);
                return false;
            }

            // Holds one entry per YID, and only whether any false entry exists matters at the end.
            List<Boolean> resultList = new ArrayList<Boolean>();
            for (String yid : updateList) {
                try {
                    final String idToken = store.getIdTokenStringForYid(context, yid);
                    boolean noToken = TextUtils.isEmpty(idToken);
                    // Accounts with no saved ID token, or already migrated, count as success
                    // without any request.
                    if (noToken || LauncherUtils.isAlreadyUpdated(context, yid)) {
                        resultList.add(true);
                        continue;
                    }

                    // The account's user info is removed before the exchange starts, so it is gone
                    // even if a later step fails.
                    store.deleteUserInfo(context, yid);
                    IssueCookieRequest request = new IssueCookieRequest(idToken, sharedSnonce,
                        "suggest", null,
                        clientId, "6.7.4",
                        SSOLoginTypeDetail.UPDATE_ZERO_TAP_LOGIN, 1);

                    String response = null;
                    try {
                        response = request.fetchNonce();
                    } catch (IOException e) {
                        // A failed request leaves the response empty.
                    }

                    // Once an error response arrives, this account ends here. Only an error code that
                    // parses and is below 11000 counts as success.
                    if (request.hasError(response)) {
                        String code = request.getErrorCode(response);
                        if (code != null) {
                            // Codes below 11000 are treated as success.
                            boolean codeBeforeV2;
                            try {
                                codeBeforeV2 = Integer.parseInt(code) < 11000;
                            } catch (NumberFormatException e) {
                                codeBeforeV2 = false;
                            }
                            if (codeBeforeV2) {
                                resultList.add(true);
                                continue;
                            }
                        }

                        resultList.add(false);
                        continue;
                    }

                    // The current login cookie is sent along with the nonce response to obtain the
                    // session cookie headers.
                    final String loginCookie = CommonUtils2.getYahooCookie(context);
                    List<String> headers = null;
                    try {
                        headers = request.fetchCookies(response, loginCookie);
                    } catch (IOException e) {
                        // Missing headers are handled below.
                    }

                    if (ResourceUtils.isNullOrEmpty(headers)) {
                        LevelLogger.logError("d", "slogin headers cookie is null.");
                        resultList.add(false);
                        continue;
                    }

                    // The headers are combined into one cookie string for the authorize step.
                    String headerCookie = CommonUtils2.joinWithSemicolon(headers);

                    final SSOLoginTypeDetail detail = SSOLoginTypeDetail.UPDATE_ZERO_TAP_LOGIN;
                    String result = LauncherUtils.buildAuthorizeUrl(sharedSnonce, detail, headerCookie);
                    if (TextUtils.isEmpty(result)) {
                        LevelLogger.logError("d", "grant response is null.");
                        resultList.add(false);
                        continue;
                    }

                    final Uri uri = Uri.parse(result);
                    final String sessionId = DataUtils.getSessionId();
                    // The redirect URL is read against the app's custom URI scheme and the current
                    // session ID to pull out the code and ID token.
                    final AuthorizationResult authResult = LoginWebActivity.parseAuthorizationResult(uri, customUriScheme, sessionId);

                    final String authCode = authResult.getCode();
                    final String authToken = authResult.getIdToken();

                    final String deviceId = DataUtils.getDeviceId();
                    // The new ID token must pass verification against the client ID, device ID and
                    // code before any token is requested.
                    boolean tokenValid = TelvaTraHelper.verifyIdToken(authToken, clientId, deviceId, authCode, null, null);
                    if (!tokenValid) {
                        resultList.add(false);
                        continue;
                    }

                    // Acquire an access token with v2/token
                    final Context ctx = context.getApplicationContext();
                    final String loginHint = manager.loginHint;
                    final TokenRequest tokenRequest = new TokenRequest(
                        ctx, "https://auth.example/connect/v2/token",
                        authCode, customUriScheme, clientId, loginHint, "6.7.4"
                    );
                    tokenRequest.execute();
                    final TokenResult tokenResult = tokenRequest.result;

                    final long expiresIn = tokenResult.expiration;
                    final String accessToken = tokenResult.accessToken;
                    final String refreshToken = tokenResult.refreshToken;
                    // Expiry is kept in seconds: the current time in seconds plus the granted
                    // lifetime, less 60 seconds of margin. For example, a current time of
                    // 1,000,000 s with an expiration of 3,600 gives 1,003,600, which is stored as
                    // 1,003,540.
                    long currentTimeMillis = new Date().getTime() / 1000 + expiresIn;
                    long expiresAt = currentTimeMillis - 60;

                    // Clears this account's cached app data before the new tokens are written.
                    AppDataStore.clearAll(context, yid);

                    synchronized (store) {
                        // With an empty YID no tokens are written and only a warning is logged.
                        // The code below still saves the ID token and counts the account as a
                        // success.
                        if (TextUtils.isEmpty(yid)) {
                            LevelLogger.logWarn("a", "Failed to save AccessToken. YID is empty.");
                        } else {
                            final String prefsKey = store.getSavedAccountKey(context, yid);
                            final AccountPrefs accountPrefs = new AccountPrefs(context, prefsKey, 2);

                            // Both tokens are encrypted with the store's secret key and kept as
                            // Base64 strings.
                            byte[] key = store.getSecretKey(context);
                            String prefsToken = CryptoUtils.encryptToBase64(accessToken, key);
                            String prefsRefreshToken = null;
                            if (!TextUtils.isEmpty(refreshToken)) {
                                prefsRefreshToken = CryptoUtils.encryptToBase64(refreshToken, key);
                            }

                            SharedPreferences.Editor edit = accountPrefs.prefs.edit();
                            edit.putString(accountPrefs.ivAccessTokenKeyName, prefsToken);
                            edit.putLong(accountPrefs.accessTokenExpKeyName, expiresAt);
                            // An empty refresh token writes no refresh key, which leaves whatever
                            // that key already held.
                            if (!TextUtils.isEmpty(prefsRefreshToken)) {
                                edit.putString(accountPrefs.ivRefreshTokenKeyName, prefsRefreshToken);
                            }
                            // apply writes in the background, so the values may not be on disk yet
                            // when the loop moves on.
                            edit.apply();
                        }
                    }

                    store.saveIdTokenString(context, yid, authToken);
                    // The login hint is cleared after one successful exchange, so later accounts
                    // in the list send an empty hint.
                    manager.loginHint = "";

                    resultList.add(true);
                    continue;
                }
                catch (RefreshTokenException e) {
                    // Token, authorization and network failures mark only this account as failed,
                    // and the loop moves on to the next one.
                    LevelLogger.logError("d", "error=" + e.getError() + " error_description=" + e.getErrorDescription());
                    resultList.add(false);
                    continue;
                }
                catch (AuthorizationException e) {
                    LevelLogger.logError("d", "error=" + e.getError() + " error_description=" + e.getErrorDescription());
                    resultList.add(false);
                    continue;
                }
                catch (IOException e) {
                    LevelLogger.logError("d", "error=" + e.getMessage());
                    resultList.add(false);
                    continue;
                }
            }

            boolean result = false;
            // contains(false) relies on autoboxing: any failed account makes the whole result
            // false.
            if (!resultList.contains(result)) {
                result = true;
            }

            return result;
        }
    }
}
