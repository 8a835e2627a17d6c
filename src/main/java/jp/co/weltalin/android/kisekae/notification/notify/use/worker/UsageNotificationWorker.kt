package jp.co.weltalin.android.kisekae.notification.notify.use.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.quasalio.UltTracker
import app.work.NotificationBuilder
import jp.co.weltalin.android.kisekae.notification.notify.use.UsageNotificationType
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk
import java.util.concurrent.TimeUnit

/**
 * Always posts the HOME_MENU usage notification and logs its impression with the BMENU link,
 * whatever work request started it.
 */
class UsageNotificationWorker(val context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        val TIME_UNIT = TimeUnit.MILLISECONDS
    }

    override fun doWork(): Result {
        // Any exception while building or posting ends as Failure, so WorkManager does not retry
        // this run.
        return try {
            showNotification(context)
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    /**
     * A fixed id means a newer notification replaces an older one. If the notification service is
     * unavailable, nothing is posted.
     */
    fun showNotification(context: Context) {
        UltTracker.logEventKey(context, PageType.HOMESCREEN, EventName.NOTIFY_USE, Key.IMPS, Slk.BMENU.value)

        (NotificationBuilder()).build(context, UsageNotificationType.HOME_MENU)
            .let {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
                    NotificationId.NOTIFY_USE.id,
                    it
                )
            }
    }
}
