/*
 * Resets the stored login and then tries to get tokens again without user interaction. The current
 * login id's account and the id itself are deleted first, so they are gone even when no login
 * cookie exists and the activity ends with completeLogin(true, false, null). With a cookie it
 * starts an AuthorizationController using "none" for CYBEVIO_LOGIN.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import account.store.AccountStore;

import app.util3.CommonUtils2;

import jp.co.weltalin.cybevio.YJLoginManager;

import app.data.LevelLogger;

public class GetTokenAsyncTaskActivity extends BaseLoginActivity {

    @Override
    public void onLoginStart() {
        completeLogin(true, false, null);
    }

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.CYBEVIO_LOGIN;
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        completeLogin(true, false, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

		Context context = getApplicationContext();
		AccountStore accountStore = AccountStore.getInstance();
		String yid = accountStore.getLoginYid(context);
		// An empty id means no stored account, so nothing is deleted.
		if (!TextUtils.isEmpty(yid)) {
			accountStore.deleteAccount(context, yid);
			accountStore.deleteLoginYid(context, yid);
		}

		int initFlag = YJLoginManager.defaultCode;
		boolean hasNCookie = CommonUtils2.hasLoginCookie(this);
		if (!hasNCookie) {
            LevelLogger.logInfo("GetTokenAsyncTaskActivity", "not have NCookie.");
            completeLogin(true, false, null);
            return;
        }

		AuthorizationController task = new AuthorizationController(this, this, "none", SSOLoginTypeDetail.CYBEVIO_LOGIN);
		task.startAuthorization();
    }

    @Override
    public String getProgressMessage() {
        return "Yahoo! JAPAN ID\nログイン情報の同期中";
    }
}
