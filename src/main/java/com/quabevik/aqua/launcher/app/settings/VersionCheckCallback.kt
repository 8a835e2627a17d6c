package com.quabevik.aqua.launcher.app.settings

import android.view.View
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import update.UpdateChecker.UpdatePopupListener
import ui.ToastUtils

/**
 * Turns the outcome of a launcher version check on the about screen into user feedback. Toasts are
 * shown through view.
 */
class VersionCheckCallback(
    private val activity: AboutSettingsActivity,
    private val view: View
) : UpdatePopupListener {

    /**
     * Shows the shared update dialog for this activity rather than handling code or url here.
     */
    override fun onUpdateAvailable(code: Int, url: String) {
        LauncherApplication.HomeSettingsHelper.requireInstance().showUpdateDialog(activity, false)
    }

    override fun onUpToDate() {
        ToastUtils.show(view, R.string.check_launcher_version_result_same)
    }

    override fun onError(ex: Throwable) {
        // Any error, whatever its type, gets the same failure toast.
        ToastUtils.show(view, R.string.check_launcher_version_result_failed)
    }
}
