/*
 * Runs after the target user's logout finishes and reopens the login screen from the owning
 * activity whether logout succeeded or failed. It uses request code 1000, so the owner closes
 * itself when that screen returns.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.content.Intent;

import app.logout.LogoutResultListener;

/**
 * ログアウト結果のリスナー
 */
public class LoginRetryListener implements LogoutResultListener {
    public final LogoutCallback logoutCallback;
    public final Context context;

    public LoginRetryListener(LogoutCallback logoutCallback, Context context) {
        this.logoutCallback = logoutCallback;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Intent intentLoginAnotherAccount = new Intent(context, OneTapLoginActivity.class);
        // The context given in the constructor only builds the intent; the owner activity starts
        // it so that the result reaches its onActivityResult.
        logoutCallback.confirmDeleteListener.chromeClient.owner.startActivityForResult(intentLoginAnotherAccount, 1000);
    }

    @Override
    public void onFailure() {
        // Failure takes exactly the same path as success, so the user is sent to log in again
        // either way.
        Intent intentLoginAnotherAccount = new Intent(context, OneTapLoginActivity.class);
        logoutCallback.confirmDeleteListener.chromeClient.owner.startActivityForResult(intentLoginAnotherAccount, 1000);
    }
}
