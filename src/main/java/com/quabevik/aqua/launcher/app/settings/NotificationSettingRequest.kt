package com.quabevik.aqua.launcher.app.settings

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * Opens the system's notification settings of this app, where the user turns its notifications on.
 */
fun requestWriteSettingPermission(activity: Activity) {
    activity.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
    )
}
