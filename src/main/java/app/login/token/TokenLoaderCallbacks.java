/*
 * Turns the outcome of a TokenRefreshLoader into stored login state and callbacks on an
 * AuthorizationController. onCreateLoader builds the loader from the "nonce", "code" and
 * "id_token" entries of the start bundle. onLoadFinished reports a failure to the controller's
 * LoginCallback in one of two cases: the result is null, or the controller's ID token can't be
 * parsed. Otherwise it replaces the stored tokens for the user id, clears three login preferences,
 * notifies the callback and starts a shared-data save. The controller's authorizationResult must
 * be set before the load finishes, because onLoadFinished reads it without a null check.
 */
package app.login.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import account.store.AccountStore;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sso.YJLoginException;
import jp.co.weltalin.cybevio.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.cybevio.sso.AuthorizationController;
import jp.co.weltalin.cybevio.sso.LoginCallback;

import app.data.LevelLogger;
import app.login.LoginUtils;
import app.oidc.IdToken;
import app.sharedata.SharedDataSaver;
import app.text.TextBuilders;
import token.TokenLoaderListener;
import token.TokenResult;

/**
 * The listener must be an AuthorizationController, because onLoadFinished casts it without a check.
 */
public class TokenLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    public Context context;
    public TokenLoaderListener listener;

    public TokenLoaderCallbacks(Context context, TokenLoaderListener loginCallback) {
        this.context = context;
        this.listener = loginCallback;
    }

    @Override
    public androidx.loader.content.Loader<TokenResult> onCreateLoader(int id, Bundle param) {
        // The bundle must be non-null; a missing key yields null, which is passed to the loader
        // unchanged.
        String nonce = param.getString("nonce");
        String code = param.getString("code");
        String idToken = param.getString("id_token");
        return new TokenRefreshLoader(this.context, nonce, idToken, code);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader refreshTokenLoader, Object data) {
        // The loader returns null when ID token verification fails or a RefreshTokenException is
        // caught, so that case becomes "get_token_error".
        TokenResult result = (TokenResult) data;
        AuthorizationController controller = (AuthorizationController) this.listener;
        int logLevel = LevelLogger.logger.level;
        // Every branch clears listener and activity, so a callback is reported at most once.
        if (result == null) {
            YJLoginException exception = new YJLoginException("get_token_error", "failed to get token.");
            LoginCallback callback = controller.listener;
            if (callback != null) {
                callback.onLoginFailure(exception);
            }
            controller.listener = null;
            controller.activity = null;
        } else {
            AccountStore store = AccountStore.getInstance();
            // The ID token saved and the yid come from controller.authorizationResult, not from the
            // loader result's ID token.
            String idToken = controller.authorizationResult.getIdToken();
            String yid = null;
            boolean parsed;
            try {
                // A parse failure here sends control to the "save_token_error" branch, so nothing
                // is deleted or saved.
                yid = new IdToken(idToken).userId;
                parsed = true;
            } catch (IdTokenException e) {
                LevelLogger.logError(AuthorizationController.TAG, TextBuilders.startBuilder("error=").append(e.getMessage()).toString());
                parsed = false;
            }
            if (!parsed) {
                LevelLogger.logError(AuthorizationController.TAG, "failed to save token.");
                YJLoginException exception = new YJLoginException("save_token_error", "failed to save token");
                LoginCallback callback = controller.listener;
                if (callback != null) {
                    callback.onLoginFailure(exception);
                }
                controller.listener = null;
                controller.activity = null;
            } else {
                // 既存のデータを消してから新しいトークンを保存する
                Context appContext = controller.appContext;
                AccountStore clearingStore = AccountStore.getInstance();
                // deleteAccessToken also removes the refresh token and the expiration.
                clearingStore.deleteAccessToken(appContext, yid);
                clearingStore.deleteIdToken(appContext, yid);
                // The whole TokenResult is stored, so the refresh token and the adjusted
                // expiration computed by the loader are kept together under this yid.
                store.saveAccessToken(controller.appContext, yid, result);
                store.saveIdTokenString(controller.appContext, yid, idToken);
                Context loginContext = controller.appContext;
                // By this point the tokens are already stored under this yid even when it is
                // empty; only the account key lookup and the login yid record are skipped.
                if (TextUtils.isEmpty(yid)) {
                    LevelLogger.logWarn("a", "Failed to add loginYIDAccountKey. YID is empty.");
                } else {
                    store.getSavedAccountKey(loginContext, yid);
                    store.saveLoginYid(loginContext, yid);
                }

                // A successful login removes the last logout time, the login promotion dialog time
                // and the no-credentials launch count, so each reads as absent until other code
                // writes it again; apply commits each removal asynchronously.
                SharedPreferences sharedPreferences = controller.appContext.getSharedPreferences("CybevioAppLoginData", Context.MODE_PRIVATE);
                SharedPreferences.Editor logoutEditor = sharedPreferences.edit();
                logoutEditor.remove("last_logout_time");
                logoutEditor.apply();
                SharedPreferences.Editor promotionEditor = sharedPreferences.edit();
                promotionEditor.remove("login_promotion_dialog_display_time");
                promotionEditor.apply();
                SharedPreferences.Editor launchEditor = sharedPreferences.edit();
                launchEditor.remove("num_of_launched_app_with_no_credentials");
                launchEditor.apply();
                // The callback gets onTokenReceived with the service URL when the authorization
                // result carries one, and onLoginStart otherwise.
                if (controller.listener != null) {
                    AuthorizationResult authorizationResult = controller.authorizationResult;
                    if (authorizationResult != null && authorizationResult.getServiceUrl() != null) {
                        controller.listener.onTokenReceived(controller.authorizationResult.getServiceUrl());
                    } else {
                        controller.listener.onLoginStart();
                    }
                }
                // The shared data carries an empty first field, the manager's extraParam, the same
                // ID token that was saved, and the FIDO log list as a string, or "" when that list
                // is null.
                SharedData sharedData = new SharedData("", YJLoginManager.getInstance().extraParam, controller.authorizationResult.getIdToken(),
                        AccountStore.getInstance().getFidoLogList(controller.appContext) == null
                                ? "" : AccountStore.getInstance().getFidoLogList(controller.appContext).toString());
                // Nothing waits for the save: its callback is the app's no-op SaveCallback.
                new SharedDataSaver(controller.appContext).start(sharedData, new LoginUtils());
                // These are cleared only after the save has started, so the controller stays
                // usable for the whole branch.
                controller.activity = null;
                controller.listener = null;
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {

    }
}
