/*
 * Posts the memory optimization notification when the analyzer reports a level of 3 or 4. The body
 * tapped opens OptimizeNotificationStepActivity with "optimize", and the settings button in the
 * custom view opens it with "setting". On Android S and above the collapsed and big views hide
 * that button and only the heads-up view keeps it. After posting, the time is saved to
 * lastOptimizeNotificationTime and an impression event is sent.
 */
package jp.co.weltalin.android.kisekae.notification.optimize

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.notification.channel.DefaultChannelSpec
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.notification.optimize.worker.OptimizeNotificationWorker
import jp.co.weltalin.android.kisekae.optimize.MemoryAnalyzer
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst
import notifications.NotificationFactory

/**
 * A null analysis result or any other level returns without posting, recording the time or
 * tracking.
 */
internal suspend fun invokeNotification(
    analyzer: MemoryAnalyzer,
    service: OptimizeNotificationWorker,
) = analyzer.analyze()?.let { memoryStatus ->
    if (memoryStatus.level != 3 && memoryStatus.level != 4) {
        return@let
    }
    service.context.apply {
        val builder = NotificationFactory.createBuilder(
            this,
            DefaultChannelSpec(0),
        )
        NotificationFactory.applyDefaults(this, builder)
        builder.setTicker(getString(R.string.optimize_notification_title))
        val time = System.currentTimeMillis()
        builder.notification.`when` = time
        builder.showWhen = true
        val notificationId = NotificationId.OPTIMIZE
        builder.tag = notificationId.toString()
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)
        builder.setDefaults(Notification.DEFAULT_ALL)
        // Request codes 1100 and 1101 differ because both intents target the same activity and
        // differ only in extras. With a shared code, FLAG_UPDATE_CURRENT would collapse them into
        // one PendingIntent, and both clicks would carry whichever extra was set last.
        builder.contentIntent = PendingIntent.getActivity(
            this,
            1100,
            OptimizeNotificationStepActivity.createIntent(this, "optimize"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.notification.vibrate = longArrayOf(0L)
        val expandedView = RemoteViews(
            packageName,
            R.layout.notification_optimize,
        )
        // Level 4 shows the poor image and level 3 shows the fair one.
        expandedView.setImageViewResource(
            R.id.image_notification_optimize,
            if (memoryStatus.level == 4) R.drawable.notification_optimize_poor else R.drawable.notification_optimize_fair
        )
        expandedView.setOnClickPendingIntent(
            R.id.optimize_open_setting, PendingIntent.getActivity(
                this,
                1101,
                OptimizeNotificationStepActivity.createIntent(this, "setting"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        )
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            builder.priority = 3
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
        builder.setContentTitle(getString(R.string.optimize_notification_title))
        builder.setContentText(getString(R.string.optimize_notification_text))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The copy is edited so that hiding the button leaves expandedView, used for heads-up,
            // unchanged.
            val customView = RemoteViews(expandedView)
            customView.setViewVisibility(R.id.optimize_open_setting, View.GONE)

            builder.contentView = customView
            builder.bigContentView = customView
            builder.headsUpContentView = expandedView
        } else {
            builder.contentView = expandedView // 圧縮表示ようのカスタムView
            builder.bigContentView = expandedView // 展開表示ようのカスタムView
        }

        val notification = builder.build()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The id comes from the same NotificationId as the tag, so a repeat call replaces the
        // earlier notification.
        nm?.notify(notificationId.id, notification)
        // The time is stored even when the NotificationManager lookup returned null.
        LauncherPrefs.lastOptimizeNotificationTime.setValue(this, System.currentTimeMillis())
        UltTracker.sendEvent(service.context, UltConst.PageType.HOMESCREEN, UltConst.EventName.NOTIFY_OPTIMIZE,
            UltConst.Key.IMPS, UltConst.Slk.OK.value
        )
    }
}
