/*
 * Lazily created singleton that returns the current access token string. It first runs the account
 * store migration, then reads the stored access token and returns its value, or null when no token
 * is stored.
 */
package jp.co.weltalin.cybevio;

import android.content.Context;

import account.store.AccountStore;

import token.TokenResult;

/**
 * このクラスは削除予定です。
 */
@Deprecated
public class AppLoginExplicit {

    private static AppLoginExplicit instance;

    private AppLoginExplicit() {
    }

    public static synchronized AppLoginExplicit getInstance() {
        if (instance == null) {
            instance = new AppLoginExplicit();
        }
        return instance;
    }

    /**
     * このメソッドは削除予定です。
     */
    @Deprecated
    public String getAccessToken(Context context) {

        // データ移行処理
        AccountStore.getInstance().migrate(context);

        if (YJLoginManager.getInstance() != null) {
            TokenResult tokenResult = AccountStore.getInstance().getAccessToken(context.getApplicationContext());
            return tokenResult != null ? tokenResult.accessToken : null;
        } else {
            return null;
        }
    }
}
