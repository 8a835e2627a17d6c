package notifications

import android.content.Context
import androidx.core.app.NotificationCompat
import app.notification.NotificationBuilder
import app.notification.channel.NotificationChannelSpec
import app.notification.channel.PullNotification

/**
 * Builders for the app's notifications: the channel is created first, and the defaults are the
 * app's small icon and accent colour.
 */
object NotificationFactory {
    fun createBuilder(context: Context, channel: NotificationChannelSpec): NotificationBuilder {
        PullNotification.createChannel(context, channel)
        return NotificationBuilder(context, channel.getChannelId())
    }

    fun applyDefaults(context: Context, builder: NotificationCompat.Builder) {
        PullNotification.applyIconAndColor(context, builder)
    }
}
