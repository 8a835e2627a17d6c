/*
 * Reports the result of a launcher version check. A newer version opens the shared update dialog
 * for the about screen. Finding the same version, or a failed check, shows a toast tied to the
 * given view.
 */
package com.quabevik.aqua.launcher.app.settings

import android.view.View
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.app.update.LauncherVersionChecker
import ui.ToastUtils

class VersionCheckCallback(
    private val activity: AboutSettingsActivity,
    private val view: View
) : LauncherVersionChecker.OnCheckCompleteListener {

    /**
     * Shows the shared update dialog for this activity rather than handling the version or url
     * here.
     */
    override fun onNewVersionDetected(versionCode: Int, versionName: String?, downloadURL: String?) {
        // The argument false is passed on unchanged; the version code, name and download URL are
        // not used here.
        LauncherApplication.HomeSettingsHelper.requireInstance().showUpdateDialog(activity, false)
    }

    override fun onCheckCompleteButSame() {
        ToastUtils.show(view, R.string.check_launcher_version_result_same)
    }

    /**
     * The failure cause is not used; every failure shows the same message.
     */
    override fun onCheckFailed(cause: Throwable?) {
        ToastUtils.show(view, R.string.check_launcher_version_result_failed)
    }
}
