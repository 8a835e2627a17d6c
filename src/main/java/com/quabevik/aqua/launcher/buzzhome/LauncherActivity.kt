/*
 * Home screen activity that, on each creation, clears the remembered last-chosen home activity and
 * then registers the low-importance quick tool notification channel.
 */
package com.quabevik.aqua.launcher.buzzhome

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Bundle
import app.ads.AppUtils2
import app.notification.channel.PullNotification
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId

class LauncherActivity : HomeActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils2.resetLastChosenHomeActivity(this)

        val id = BuzzNotificationChannelId.QUICK_TOOL_CHANNEL_ID.id
        // 未作成のチャンネルのみ作成する
        if (PullNotification.createdChannelIds.add(id)) {
            // The channel is built only when its id was newly added to
            // PullNotification.createdChannelIds; a false result from add means the id was already
            // there, so nothing is created.
            val channel = NotificationChannel(id, getString(R.string.quick_tool_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
