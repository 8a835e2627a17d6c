/*
 * Tries a silent login by opening an authorization URI, built with "none" for
 * CHROME_ZERO_TAP_LOGIN, in a custom tab. When the device is offline or custom tabs are
 * unavailable, it finishes at once with completeLogin(true, false, null). Otherwise it warms up
 * the tab with the URI and, whether warm-up succeeds or fails, launchZeroTapLogin opens the URI in
 * the browser package and calls completeLogin(false, false, null). A reported login failure clears
 * existing login cookies before finishing.
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import launch.LauncherUtils;

import app.util3.CommonUtils2;

import app.data.LevelLogger;

import customtabs.ChromeCustomTabsManager;
import customtabs.WarmUpCallback;


public class ChromeZeroTapLoginActivity extends BaseLoginActivity {

    private static final String TAG = "ChromeZeroTapLoginActivity";
    public static final int RESULT_CODE = 0;

    @Override
    public void onLoginStart() {
        completeLogin(true, true, null);
    }

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN;
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        // Cookies are cleared only when a login cookie is present.
        if (CommonUtils2.hasLoginCookie(getApplicationContext())) {
            CommonUtils2.clearYahooCookies(getApplicationContext());
        }
        completeLogin(true, false, null);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Context context = getApplicationContext();
        if (!util.LauncherUtils.isOnline(context)) {
            LevelLogger.logInfo(TAG, "Failed to ChromeZeroTapLogin. Not connecting to network.");
            completeLogin(true, false, null);
            return;
        }

        if (ChromeCustomTabsManager.isAvailable(getApplicationContext())) {
            Uri launchUriForState =
                LauncherUtils.buildAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
            // Warm-up only prepares the tab; both callbacks go on to launch, so a warm-up failure
            // does not stop the login.
            ChromeCustomTabsManager.getInstance().warmUp(this, launchUriForState, new WarmUpCallback() {
                @Override
                public void onWarmUpFailed() {
                    LevelLogger.logInfo(TAG, "Failed to WarmUp ChromeZerotap.");
                    launchZeroTapLogin(ChromeZeroTapLoginActivity.this);
                }

                @Override
                public void onWarmUpSucceeded() {
                    int logLevel = LevelLogger.logger.level;
                    launchZeroTapLogin(ChromeZeroTapLoginActivity.this);
                }
            });
        } else {
            int logLevel = LevelLogger.logger.level;
            completeLogin(true, false, null);
        }
    }

    public static void launchZeroTapLogin(ChromeZeroTapLoginActivity activity) {
        // The progress view is hidden before the browser takes over.
        activity.hideProgress();
        Uri launchUri =
                LauncherUtils.buildAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        ChromeCustomTabsManager.getInstance().launchUrl(activity, ChromeCustomTabsManager.getBrowserPackage(activity.getApplicationContext()), launchUri);
        activity.completeLogin(false, false, null);
    }

}
