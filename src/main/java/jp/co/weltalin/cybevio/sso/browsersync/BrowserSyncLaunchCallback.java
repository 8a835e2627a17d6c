/*
 * Warm-up callback that opens the sign-in URI in a Custom Tab whether warm-up succeeded or failed.
 * Both paths set chromeLaunched on the activity before launching, so a later onResume without a
 * deep link is treated as a cancel.
 */
package jp.co.weltalin.cybevio.sso.browsersync;

import android.net.Uri;

import customtabs.ChromeCustomTabsManager;
import customtabs.WarmUpCallback;
import app.data.LevelLogger;

public class BrowserSyncLaunchCallback implements WarmUpCallback {

    public final BrowserSyncActivity activity;
    public final Uri launchUri;

    public BrowserSyncLaunchCallback(BrowserSyncActivity activity, Uri launchUri) {
        this.activity = activity;
        this.launchUri = launchUri;
    }

    @Override
    public void onWarmUpFailed() {
        LevelLogger.logInfo("BrowserSyncActivity", "Failed to WarmUp BrowserLoginSync.");
        // Set before launching so that closing the tab and returning without a deep link ends with
        // FAILED_CANCEL.
        activity.chromeLaunched = true;
        ChromeCustomTabsManager launcher = ChromeCustomTabsManager.getInstance();
        launcher.launchUrl(
                activity,
                ChromeCustomTabsManager.getBrowserPackage(activity.getApplicationContext()),
                launchUri
        );
    }

    @Override
    public void onWarmUpSucceeded() {
        activity.chromeLaunched = true;
        ChromeCustomTabsManager launcher = ChromeCustomTabsManager.getInstance();
        launcher.launchUrl(
                activity,
                ChromeCustomTabsManager.getBrowserPackage(activity.getApplicationContext()),
                launchUri
        );
    }
}
