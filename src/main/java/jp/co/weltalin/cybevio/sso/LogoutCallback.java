/*
 * Second step of login-info deletion: once the shared data is deleted, it logs out the user ID
 * that the chrome client was built with and hands the outcome to LoginRetryListener.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;

import jp.co.weltalin.cybevio.YJLoginManager;
import sharedata.SharedDataDeleteCallback;

/**
 * 共有データ削除コールバック
 */
public class LogoutCallback implements SharedDataDeleteCallback {
    public final ConfirmDeleteListener confirmDeleteListener;

    public LogoutCallback(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmDeleteListener = confirmDeleteListener;
    }

    @Override
    public void onDeleted() {
        Context context = confirmDeleteListener.chromeClient.owner.getApplicationContext();
        YJLoginManager yjLoginManager = confirmDeleteListener.chromeClient.owner.loginManager;
        // Passing this lets the listener walk back through the confirm listener and chrome client
        // to the owning activity.
        yjLoginManager.logoutTargetYid(context, confirmDeleteListener.chromeClient.userId, new LoginRetryListener(this, context));
    }
}
