package com.quabevik.aqua.launcher.app.version

import android.app.NotificationManager
import android.content.Context
import app.cache.SystemUtil
import app.launcher.LauncherHelper
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst

/**
 * Upgrade step of version 3022700: a launcher that is not the default home after the update posts
 * the default-home notification in its update form and starts monitoring the suggestion, so that
 * DefaultSettingManager cancels it and logs the conversion once the launcher becomes the default.
 */
class Version3022700(@JvmField val context: Context) : VersionUpgrade {

    companion object {
        /** slk of the update-time default-home notification. */
        @JvmField
        val updateSlk: String = UltConst.Slk.UPDATE2.value
    }

    override fun getVersion(): Int = 3022700

    override fun apply(prevVersion: Int) {
        if (SystemUtil.isDefaultLauncher(context)) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.notify(
            NotificationId.DEFAULT_SETTING_WHEN_UPDATED.id,
            LauncherHelper().buildDefaultHomeNotification(context, updateSlk)
        )
        LauncherPrefsKeys.UNDER_MONITORING_DEFAULT_SUGGESTION.setValue(context, true)
        LauncherPrefsKeys.defaultSuggestionConversionLogValue.setValue(context, updateSlk)
    }
}
