/*
 * Tries to log in without user input. After creation it checks the network and reads shared data.
 * With an ID token, it runs ZeroTapLogin, whose success starts an authorization in "none" mode.
 * Without one, it may open a Chrome Custom Tab instead if that is enabled and available. Every
 * failure ends in completeLogin(true, false, null).
 */
package jp.co.weltalin.cybevio.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import customtabs.ChromeCustomTabsManager;
import customtabs.WarmUpCallback;
import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.sdk.SharedData;
import launch.LauncherUtils;
import app.data.LevelLogger;
import app.sharedata.SharedDataCallback;
import app.sharedata.SharedDataGetter;
import app.util3.CommonUtils2;
import zerotap.ZeroTapLogin;
import zerotap.ZeroTapLoginListener;

/**
 * ZeroTapログインActivity
 */
public class ZeroTapLoginActivity extends BaseLoginActivity implements ZeroTapLoginListener {
    /**
     * デフォルトコード
     */
    public static final int defaultCode = 0;

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    @Override
    public void onLoginStart() {
        completeLogin(true, true, null);
    }

    @Override
    public void onZeroTapLoginFailure(String token) {
        completeLogin(true, false, null);
    }

    @Override
    public void onZeroTapLoginSuccess() {
        // Runs only after ZeroTapLogin succeeded with the shared token; its outcome comes back
        // through onLoginStart or onLoginFailure.
        AuthorizationController loginHelper = new AuthorizationController(this, this,
                "none", SSOLoginTypeDetail.ZERO_TAP_LOGIN);
        loginHelper.startAuthorization();
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        // Any login cookie is cleared before the failure is reported.
        if (CommonUtils2.hasLoginCookie(getApplicationContext())) {
            CommonUtils2.clearYahooCookies(getApplicationContext());
        }
        completeLogin(true, false, null);
    }

    public static void startChromeZeroTapLogin(ZeroTapLoginActivity activity) {
        // Progress is hidden before the tab opens, and completeLogin(false, false, null) runs
        // right after the launch instead of waiting for a result.
        activity.hideProgress();
        Uri chromeZeroTapLoginUrl = LauncherUtils.buildAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        ChromeCustomTabsManager.getInstance().launchUrl(activity, ChromeCustomTabsManager.getBrowserPackage(activity.getApplicationContext()), chromeZeroTapLoginUrl);
        activity.completeLogin(false, false, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Context context = getApplicationContext();
        // When offline, the login fails at once, before any shared data is read.
        if (!util.LauncherUtils.isOnline(context)) {
            LevelLogger.logInfo("ZeroTapLoginActivity", "Failed to ZeroTapLogin. Not connecting to network.");
            completeLogin(true, false, null);
            return;
        }

        SharedDataGetter sharedDataGetter = new SharedDataGetter(getApplicationContext());
        sharedDataGetter.start(new SharedDataCallback() {
            @Override
            public void onSharedData(SharedData sharedData) {
                // The nonce is stored on the manager even when there is no token, so the Chrome
                // fallback below runs with it set.
                if (sharedData != null && !TextUtils.isEmpty(sharedData.snonce)) {
                    YJLoginManager.getInstance().extraParam = sharedData.snonce;
                }

                if (sharedData == null || TextUtils.isEmpty(sharedData.getIdToken())) {
                    // The Chrome fallback needs both the manager setting and an available Custom
                    // Tabs browser; otherwise the login fails.
                    if (YJLoginManager.getInstance().isEnableChromeZeroTapLogin() && ChromeCustomTabsManager.isAvailable(getApplicationContext())) {
                        Uri chromeZeroTapLoginUrl = LauncherUtils.buildAuthorizationUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
                        ChromeCustomTabsManager.getInstance().warmUp(ZeroTapLoginActivity.this, chromeZeroTapLoginUrl, new WarmUpCallback() {
                            @Override
                            public void onWarmUpSucceeded() {
                                int viewLevel = LevelLogger.logger.level;
                                startChromeZeroTapLogin(ZeroTapLoginActivity.this);
                            }

                            @Override
                            public void onWarmUpFailed() {
                                LevelLogger.logInfo("ZeroTapLoginActivity", "Failed to WarmUp ChromeZerotap.");
                                // Warm-up failure only adds a log line; the tab opens in both
                                // cases.
                                startChromeZeroTapLogin(ZeroTapLoginActivity.this);
                            }
                        });
                    } else {
                        int viewLevel = LevelLogger.logger.level;
                        completeLogin(true, false, null);
                    }
                    return;
                }

                ZeroTapLogin zeroTapLogin = new ZeroTapLogin();
                // The listener must be set before start so that its success or failure reaches
                // this activity.
                zeroTapLogin.listener = ZeroTapLoginActivity.this;
                zeroTapLogin.start(ZeroTapLoginActivity.this, sharedData.getIdToken(), sharedData.snonce, getLoginTypeDetail());

            }
        }, 2);
    }
}
