package com.quabevik.aqua.launcher.app

import android.widget.Toast
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.saloon.util.LatestFenrevioIdBroadcastIntentCreator

/**
 * Refreshes home after a previous fenrevio restore. Failure only shows a toast.
 */
class HomeRestoreCallback(private val homeActivity: HomeActivity) : PreviousFenrevioController.HomeRestoreCallbackApi {
    
    override fun onResult(success: Boolean) {
        if (success) {
            homeActivity.startWidgetAutoBinding()
            HomeActivity.openSettings(homeActivity)
            homeActivity.workspaceView?.requestLayout()
            homeActivity.multiPanelBgView?.invalidate()
            // Broadcasts the latest fenrevio id only after a successful restore.
            val intent = LatestFenrevioIdBroadcastIntentCreator.createIntent()
            homeActivity.sendBroadcast(intent)
        } else {
            Toast.makeText(homeActivity, R.string.failed_restore_previous_fenrevio, Toast.LENGTH_SHORT).show()
        }
    }
}
