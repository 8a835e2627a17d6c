package jp.co.weltalin.android.kisekae.notification.optimize

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.kisekae.notification.optimize.worker.OptimizeNotificationWorker
import jp.co.weltalin.android.kisekae.optimize.HighMemoryActionType
import jp.co.weltalin.android.saloon.notification.NotificationId

/**
 * The optimize notification (posted under NotificationId.OPTIMIZE by OptimizeNotificationWorker).
 */
class NotificationHelper(private val context: Context) {
    /**
     * While the high-memory action is NOTIFICATION, schedules the worker that posts the
     * notification: hourly, with the first run one hour after it is enqueued.
     */
    fun startNotification() {
        if (!HighMemoryActionType.getActionType(context).isNotification) {
            return
        }
        val workRequest = PeriodicWorkRequestBuilder<OptimizeNotificationWorker>(1, TimeUnit.HOURS).setInitialDelay(1, TimeUnit.HOURS)
            .addTag("optimize_notification").build()
        // KEEP leaves an already scheduled worker in place, so choosing NOTIFICATION
        // again does not restart its timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("optimize_notification", ExistingPeriodicWorkPolicy.KEEP, workRequest)
    }

    /** Removes the optimize notification if it is shown. */
    fun cancel() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(NotificationId.OPTIMIZE.id)
    }
}
