/*
 * Handles the result of a logout. On success it removes the user's account and login records from
 * the account store, stores the logout time in the login-data preferences, and passes the result
 * on to the optional callback. On failure it only passes the result on.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

import account.store.AccountStore;

import ads.banner.MiscUtils;

import app.logout.LogoutResultListener;

import jp.co.weltalin.cybevio.YJLoginManager;

/**
 * Logout callback that clears the stored login data and records the logout time
 * before forwarding to an optional callback.
 */
public class LogoutCallback implements LogoutResultListener {
    public final AccountStore sessionManager;
    public final Context context;
    public final String userId;
    public final Context appContext;
    public final LogoutResultListener callback;

    /**
     * callback may be null, in which case results go no further than this class.
     */
    public LogoutCallback(YJLoginManager loginManager, AccountStore sessionManager, Context context,String userId, Context appContext, LogoutResultListener callback) {
        this.sessionManager = sessionManager;
        this.context = context;
        this.userId = userId;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // Both deletions use context, while the timestamp below is written through appContext.
        sessionManager.deleteAccount(context, userId);
        sessionManager.deleteLoginYid(context, userId);

        SharedPreferences config = appContext.getSharedPreferences(
                "CybevioAppLoginData", Context.MODE_PRIVATE);
        // The time is stored as the decimal text of System.currentTimeMillis().
        MiscUtils.putStringPref(config, "last_logout_time", String.valueOf(System.currentTimeMillis()));

        if (callback != null)
            callback.onSuccess();
    }

    @Override
    public void onFailure() {
        if (callback != null)
            callback.onFailure();
    }
}
