package jp.co.weltalin.cybevio.sso.logout;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import account.store.AccountStore;
import app.logout.LogoutResultListener;
import jp.co.weltalin.cybevio.YJLoginManager;

/**
 * Started by YJLoginManager.startLogout: logs the current YID out without showing anything and
 * finishes with RESULT_OK, or RESULT_CANCELED when nobody is logged in or the logout failed.
 */
public class LogoutInvisibleActivity extends FragmentActivity implements LogoutResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String yid = AccountStore.getInstance().getLoginYid(getApplicationContext());
        if (TextUtils.isEmpty(yid)) {
            onFailure();
            return;
        }
        YJLoginManager.getInstance().logoutTargetYid(this, yid, this);
    }

    @Override
    public void onSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFailure() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
