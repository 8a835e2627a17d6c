/*
 * Schedules and posts the two usage tip notifications through WorkManager. `schedule` enqueues one
 * delayed one-time job per tip, each with a unique name and with the tip's type string as input.
 * When a job runs, `doWork` finds the type again, logs an impression, builds the notification and
 * posts it. Both tips share one notification id, so the second tip replaces the first if it is
 * still showing.
 */
package jp.co.weltalin.android.kisekae.notification.notify.use.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.workDataOf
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
 * Posts the usage notification of the type its input names (KEY_TYPE, a UsageNotificationType.type;
 * HOME_MENU when none) and logs its impression with the type's link (DRAWER or BMENU).
 */
class UsageNotificationWorker(val context: Context, param: WorkerParameters) : Worker(context, param) {

    companion object {
        /**
         * This is the unit of the initial delay, which `schedule` works out in milliseconds to
         * match.
         */
        val TIME_UNIT = TimeUnit.MILLISECONDS

        const val KEY_TYPE = "type"

        /**
         * The tips of a first run (README): the app drawer's one day on, the home menu's a day later.
         */
        @JvmStatic
        fun schedule(context: Context) {
            // `APP_DRAWER` waits 1 day (86,400,000 ms) and `HOME_MENU` waits 2 days (172,800,000
            // ms), both counted from this call. KEEP leaves a pending or running job of the same
            // name untouched, so calling again does not restart its countdown.
            for ((days, type) in listOf(1L to UsageNotificationType.APP_DRAWER, 2L to UsageNotificationType.HOME_MENU)) {
                WorkManager.getInstance(context).enqueueUniqueWork("usage_notification_" + type.type, ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.Builder(UsageNotificationWorker::class.java).setInitialDelay(TimeUnit.DAYS.toMillis(days), TIME_UNIT)
                        .setInputData(workDataOf(KEY_TYPE to type.type)).build())
            }
        }
    }

    override fun doWork(): Result {
        return try {
            showNotification(context)
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    fun showNotification(context: Context) {
        // An unknown string falls back to `HOME_MENU` as well, not only a missing one.
        val type = UsageNotificationType.values().firstOrNull { it.type == inputData.getString(KEY_TYPE) } ?: UsageNotificationType.HOME_MENU
        val link = if (type == UsageNotificationType.APP_DRAWER) Slk.DRAWER else Slk.BMENU
        // The impression is logged before the notification is built, so it is counted even if
        // building fails. If no `NotificationManager` is returned, nothing is posted and the job
        // still succeeds.
        UltTracker.logEventKey(context, PageType.HOMESCREEN, EventName.NOTIFY_USE, Key.IMPS, link.value)

        (NotificationBuilder()).build(context, type)
            .let {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(
                    NotificationId.NOTIFY_USE.id,
                    it
                )
            }
    }
}
