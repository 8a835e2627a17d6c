package compat

import android.app.NotificationManager
import android.content.Context

/**
 * The system's notification manager for a context.
 */
class NotificationManagerHelper(context: Context) {
    val manager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
