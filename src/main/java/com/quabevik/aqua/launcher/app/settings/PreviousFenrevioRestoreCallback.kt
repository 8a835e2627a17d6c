package com.quabevik.aqua.launcher.app.settings

import android.widget.Toast
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.util.LatestFenrevioIdBroadcastIntentCreator

/**
 * Receives the result of restoring the previous fenrevio that was started from the main settings
 * screen.
 */
class PreviousFenrevioRestoreCallback(
    private val activity: SettingsMainActivity
) : PreviousFenrevioController.HomeRestoreCallbackApi {

    override fun onResult(success: Boolean) {
        if (success) {
            activity.sendBroadcast(LatestFenrevioIdBroadcastIntentCreator.createIntent())

            // The restored workspace's widgets are bound again.
            LauncherApplication.HomeSettingsHelper.requireInstance().homeActivity?.startWidgetAutoBinding()

            // Settings closes only on success. On failure it stays open and shows a toast.
            activity.finish()
        } else {
            Toast.makeText(
                activity,
                R.string.failed_restore_previous_fenrevio,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
