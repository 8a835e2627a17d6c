/*
 * Handles the outcome of an EICookie generation started by EICookieSender, using the pending
 * callback left in EICookieSender.callback. On success it starts the cookie sync and, guarded by a
 * stored preference flag, loads the first-run A/B test patterns before starting the activity's
 * wizard. On failure it starts the wizard and then logs the error. Either way the shared callback
 * is cleared, so a later generation with no new callback leaves the wizard alone.
 */
package app.quasalio

import android.os.Build
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity
import com.quabevik.aqua.launcher.miffy.BucketLoader
import com.quabevik.aqua.launcher.miffy.ExperimentId
import com.quabevik.aqua.launcher.miffy.InitialAppDrawerScrollTestPattern
import com.quabevik.aqua.launcher.miffy.InitialAppImportingTestPattern
import com.quabevik.aqua.launcher.miffy.SharedCookieBucketListener
import com.quabevik.aqua.launcher.miffy.ybrowser.YahooBrowserSuggestionAbTestPattern
import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import jp.co.weltalin.android.customlog.CustomLogEICookieManagerErrorInfo
import jp.co.weltalin.android.customlog.CustomLogEICookieManagerListener
import logging.ErrorLogger

/**
 * On both outcomes, starts the wizard if a callback is pending and always clears EICookieSender.callback.
 */
class EICookieListener(val manager: CustomLogEICookieManager) : CustomLogEICookieManagerListener {
    override fun onGenerateStart() {}

    override fun onGenerateSuccess() {
        // Sync starts on every success, even when no callback is pending.
        manager.startEICookieSync()
        val callback : EICookieSender.Callback? = EICookieSender.callback
        if (callback != null) {
            // Assumes every pending callback is an BrineLorActivity.EICookieCallback. Any
            // other Callback type throws ClassCastException.
            val activity = (callback as BrineLorActivity.EICookieCallback).activity
            // The flag is set before the loads run, so if one of them throws, a later success will
            // not run them again.
            val hasAlreadyLoadedAbTestForFirstInstallUser = LauncherPrefsKeys.HAS_ALREADY_LOADED_AB_TEST_FOR_FIRST_INSTALL_USER
            // The A/B tests are loaded only once per install
            if (!hasAlreadyLoadedAbTestForFirstInstallUser.getValue(activity)) {
                hasAlreadyLoadedAbTestForFirstInstallUser.setValue(activity, true)
                InitialAppImportingTestPattern.load(activity)
                InitialAppDrawerScrollTestPattern.load(activity)
                YahooBrowserSuggestionAbTestPattern.load(activity)
                // The OS10 tutorial bucket is requested only on Android 10 (API 29) and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    BucketLoader(activity).getBucket(
                        ExperimentId.TUTORIAL_DEFAULT_SETTING_OS10,
                        SharedCookieBucketListener(activity)
                    )
                }
            }
            activity.startWizard()
        }
        EICookieSender.callback = null
    }

    override fun onGenerateFail(e: CustomLogEICookieManagerErrorInfo) {
        val callback : EICookieSender.Callback? = EICookieSender.callback
        if (callback != null) {
            // The failure is logged only when a callback was pending; otherwise the error info is
            // dropped.
            val error = RuntimeException(e.errorMessage)
            val activity = (callback as BrineLorActivity.EICookieCallback).activity
            activity.startWizard()
            ErrorLogger.log(error)
        }
        EICookieSender.callback = null
    }
}
