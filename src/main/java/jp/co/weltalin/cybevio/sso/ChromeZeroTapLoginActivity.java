package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import auth.LauncherUtils;

import app.util3.CommonUtils2;

import app.data.LevelLogger;

import network.NetworkUtils;

import zerotap.ZeroTapCallback;
import zerotap.ZeroTapManager;

/**
 * Attempts Chrome zero tap login. Offline, unsupported and failure paths all end with
 * completeLogin(true, false, null).
 */
public class ChromeZeroTapLoginActivity extends BaseLoginActivity {

    private static final String TAG = "ChromeZeroTapLoginActivity";
    public static final int RESULT_CODE = 0;

    @Override
    public void onLoginStart() {
        completeLogin(true, true, null);
    }

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        // Login cookies are cleared on failure only when present.
        if (CommonUtils2.hasLoginCookie(getApplicationContext())) {
            CommonUtils2.clearLoginCookies(getApplicationContext());
        }
        completeLogin(true, false, null);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Context context = getApplicationContext();
        // Offline ends the flow before any warm-up.
        if (!NetworkUtils.isOnline(context)) {
            LevelLogger.logInfo(TAG, "Failed to ChromeZeroTapLogin. Not connecting to network.");
            completeLogin(true, false, null);
            return;
        }

        if (ZeroTapManager.isSupported(getApplicationContext())) {
            Uri launchUriForState =
                LauncherUtils.buildUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
            // Both warm-up outcomes go on to launch; a failed warm-up is only logged.
            ZeroTapManager.getInstance().warmUp(this, launchUriForState, new ZeroTapCallback() {
                @Override
                public void onWarmUpFailed() {
                    int resultCode = RESULT_CODE;
                    LevelLogger.logInfo(TAG, "Failed to WarmUp ChromeZerotap.");
                    launchZeroTapLogin(ChromeZeroTapLoginActivity.this);
                }

                @Override
                public void onWarmUpSuccess() {
                    int resultCode = RESULT_CODE;
                    int logLevel = LevelLogger.current.level;
                    launchZeroTapLogin(ChromeZeroTapLoginActivity.this);
                }
            });
        } else {
            int logLevel = LevelLogger.current.level;
            completeLogin(true, false, null);
        }
    }

    public static void launchZeroTapLogin(ChromeZeroTapLoginActivity activity) {
        // Progress is hidden before handing off to zero tap.
        activity.hideProgress();
        Uri launchUri =
                LauncherUtils.buildUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        ZeroTapManager.getInstance().launchZeroTap(activity, ZeroTapManager.createSession(activity.getApplicationContext()), launchUri);
        // Called right after the launch, with flags that differ from the failure paths.
        activity.completeLogin(false, false, null);
    }

}
