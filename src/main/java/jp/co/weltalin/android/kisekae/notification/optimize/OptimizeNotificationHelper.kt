package jp.co.weltalin.android.kisekae.notification.optimize

import android.app.NotificationManager
import android.content.Context
import jp.co.weltalin.android.saloon.notification.NotificationId

/**
 * The optimize notification (posted under NotificationId.OPTIMIZE).
 */
class OptimizeNotificationHelper(private val context: Context) {
    /** Removes the optimize notification if it is shown. */
    fun cancel() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(NotificationId.OPTIMIZE.id)
    }
}
