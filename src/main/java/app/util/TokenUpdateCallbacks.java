/*
 * Bridges a LoaderManager to the V2 token update. onCreateLoader builds a V2TokenUpdateLoader from
 * the "updateList" strings in the bundle, and onLoadFinished takes its Boolean result back on the
 * activity side. On success it republishes the logged-in account's ID token as shared data and
 * marks the account updater as updated. In every case it then fires the session-expired listener
 * and completes the login.
 */
package app.util;

import launch.LauncherUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import account.store.AccountStore;

import app.login.LoginUtils;

import app.sharedata.SharedDataSaver;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import java.util.ArrayList;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sso.BaseLoginActivity;
import jp.co.weltalin.cybevio.sso.SsoTracker;
import jp.co.weltalin.cybevio.sso.update.UpdateToV2TokenActivity;

public class TokenUpdateCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    public BaseLoginActivity activity;
    public Context context;

    public TokenUpdateCallbacks(Context context, BaseLoginActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle param) {
        // The caller must pass a bundle holding this list, which the loader receives as is.
        ArrayList<String> stringArrayList = param.getStringArrayList("updateList");
        return new V2TokenUpdateLoader(context, stringArrayList);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Boolean result = data;
        // The stored activity must be an UpdateToV2TokenActivity, or this cast throws.
        UpdateToV2TokenActivity activity = (UpdateToV2TokenActivity) this.activity;

        // Loader id 0 is dropped so that a later initLoader with that id builds a new loader
        // instead of reusing this one.
        LoaderManager.getInstance(activity).destroyLoader(0);
        if (result) {
            // This is the same lock the loader holds for its whole run, so these account reads
            // never interleave with an update in progress.
            synchronized (LauncherUtils.class) {
                Context appContext = activity.getApplicationContext();
                final AccountStore store = AccountStore.getInstance();
                String loginYid = store.getLoginYid(appContext);
                // Shared data is written only when a login YID exists and that account already
                // counts as updated.
                boolean isUpdated = !TextUtils.isEmpty(loginYid) && LauncherUtils.isAlreadyUpdated(appContext, loginYid);
                if (isUpdated) {
                    String idToken = store.getIdTokenStringForYid(appContext, loginYid);
                    final String extraParam = YJLoginManager.getInstance().extraParam;
                    final SharedData sharedData = new SharedData(extraParam, idToken);
                    new SharedDataSaver(appContext).start(sharedData, new LoginUtils());
                }
            }
            activity.accountUpdater.setUpdatedToV2Token(activity.getApplicationContext(), true);
        }

        SsoTracker notification = YJLoginManager.getInstance().getNotification();
        if (notification != null && notification.listener != null) {
            notification.listener.onSessionExpired();
        }
        activity.completeLogin(false, false, null);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // NOP
    }
}
