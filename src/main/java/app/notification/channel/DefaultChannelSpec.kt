/*
 * Describes the default notification channel: a fixed id, the other-notification name resource and
 * default importance. kind is only tested in when expressions whose branches return the same
 * value, so every instance reports the same spec.
 */
package app.notification.channel

import android.app.NotificationManager
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId

class DefaultChannelSpec constructor(private val kind: Int) : NotificationChannelSpec {
    /**
     * Id of the default notification channel
     * */
    private val channelId: String = BuzzNotificationChannelId.DEFAULT_CHANNEL_ID.id
    /**
     * The StringRes annotation is placed on the getter generated for this private property.
     */
    @get:StringRes
    private val nameResId = R.string.other_notification_channel_name
    private val importance = NotificationManager.IMPORTANCE_DEFAULT

    override fun getNameResId(): Int {
        return when (kind) {
            0 -> nameResId
            else -> nameResId
        }
    }

    override fun getImportance(): Int {
        return when (kind) {
            0 -> importance
            else -> importance
        }
    }

    override fun getChannelId(): String {
        return when (kind) {
            0 -> channelId
            else -> channelId
        }
    }
}
