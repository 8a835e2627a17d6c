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
import jp.co.weltalin.cybevio.sso.h_2;
import jp.co.weltalin.cybevio.sso.i_2;

import app.data.LevelLogger;
import app.oidc.IdToken;
import app.sharedata.SharedDataSaver;
import app.text.TextBuilders;
import tokenapi.TokenResult;

/**
 * The listener must be an h_2, because J casts it without a check.
 */
public class TokenLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    public Context context;
    public LoginCallback listener;

    public TokenLoaderCallbacks(Context context, LoginCallback loginCallback) {
        this.context = context;
        this.listener = loginCallback;
    }

    @Override
    public androidx.loader.content.Loader<TokenResult> onCreateLoader(int id, Bundle param) {
        String nonce = param.getString("nonce");
        String code = param.getString("code");
        String idToken = param.getString("id_token");
        return new TokenRefreshLoader(this.context, nonce, idToken, code);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader refreshTokenLoader, Object data) {
        TokenResult result = (TokenResult) data;
        h_2 controller = (h_2) this.listener;
        int logLevel = LevelLogger.state.level;
        // Every branch clears e and c, so a callback is reported at most once.
        if (result == null) {
            YJLoginException exception = new YJLoginException("get_token_error", "failed to get token.");
            i_2 callback = controller.e;
            if (callback != null) {
                callback.n0(exception);
            }
            controller.e = null;
            controller.c = null;
        } else {
            AccountStore store = AccountStore.getInstance();
            // The ID token saved and the yid come from controller.u, not from the loader result's
            // ID token.
            String idToken = controller.u.getIdToken();
            String yid = null;
            boolean parsed;
            try {
                yid = new IdToken(idToken).yid;
                parsed = true;
            } catch (IdTokenException e) {
                LevelLogger.error(h_2.F, TextBuilders.newBuilder("error=").append(e.getMessage()).toString());
                parsed = false;
            }
            if (!parsed) {
                LevelLogger.error(h_2.F, "failed to save token.");
                YJLoginException exception = new YJLoginException("save_token_error", "failed to save token");
                i_2 callback = controller.e;
                if (callback != null) {
                    callback.n0(exception);
                }
                controller.e = null;
                controller.c = null;
            } else {
                // 既存のデータを消してから新しいトークンを保存する
                Context appContext = controller.d;
                AccountStore clearingStore = AccountStore.getInstance();
                clearingStore.removeAccessToken(appContext, yid);
                clearingStore.removeRefreshToken(appContext, yid);
                clearingStore.removeIdToken(appContext, yid);
                clearingStore.removeExpiration(appContext, yid);
                store.saveToken(controller.d, yid, result);
                store.saveIdToken(controller.d, yid, idToken);
                Context loginContext = controller.d;
                // With an empty yid the tokens are still saved above, but no login account key or
                // login yid is recorded.
                if (TextUtils.isEmpty(yid)) {
                    LevelLogger.warn("a", "Failed to add loginYIDAccountKey. YID is empty.");
                } else {
                    store.addLoginYidAccountKey(loginContext, yid);
                    store.saveLoginYid(loginContext, yid);
                }

                // A successful login resets these three entries. Each apply() writes in the
                // background and does not wait for the disk.
                SharedPreferences sharedPreferences = controller.d.getSharedPreferences("CybevioAppLoginData", 0);
                SharedPreferences.Editor logoutEditor = sharedPreferences.edit();
                logoutEditor.remove("last_logout_time");
                logoutEditor.apply();
                SharedPreferences.Editor promotionEditor = sharedPreferences.edit();
                promotionEditor.remove("login_promotion_dialog_display_time");
                promotionEditor.apply();
                SharedPreferences.Editor launchEditor = sharedPreferences.edit();
                launchEditor.remove("num_of_launched_app_with_no_credentials");
                launchEditor.apply();
                // Success is reported before the shared data save starts, so the listener does not
                // wait for that save.
                if (controller.e != null) {
                    AuthorizationResult authorizationResult = controller.u;
                    if (authorizationResult != null && authorizationResult.getServiceUrl() != null) {
                        controller.e.r(controller.u.getServiceUrl());
                    } else {
                        controller.e.B();
                    }
                }
                SharedData sharedData = new SharedData("", YJLoginManager.getInstance().a, controller.u.getIdToken(),
                        AccountStore.getInstance().getSharedInfo(controller.d) == null
                                ? "" : AccountStore.getInstance().getSharedInfo(controller.d).toString());
                new SharedDataSaver(controller.d).save(sharedData,
                        new kotlin.reflect.jvm.internal.impl.builtins.e_2(controller));
                controller.c = null;
                controller.e = null;
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {

    }
}
