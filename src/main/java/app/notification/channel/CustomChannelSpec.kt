/*
 * Supplies a notification channel's id, name resource and importance. The primary constructor
 * stores them as given. The no-argument one describes the service channel at low importance with
 * kind 0. The five-argument one lets flag bits swap each value for one picked by kind. The getters
 * return the stored values whatever kind holds.
 */
package app.notification.channel

import android.app.NotificationManager
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId

class CustomChannelSpec constructor(
    private val channelId: String,
    @field:StringRes @param:StringRes
    private val nameResId: Int,
    private val importance: Int,
    var kind: Int
) :
    NotificationChannelSpec {

    override fun getNameResId(): Int {
        return when (kind) {
            0 -> nameResId
            1 -> nameResId
            2 -> nameResId
            else -> nameResId
        }
    }

    override fun getImportance(): Int {
        return when (kind) {
            0 -> importance
            1 -> importance
            2 -> importance
            else -> importance
        }
    }

    override fun getChannelId(): String {
        return when (kind) {
            0 -> channelId
            1 -> channelId
            2 -> channelId
            else -> channelId
        }
    }

    /**
     * Spec for the service notification channel
     * */
    constructor() : this(
        BuzzNotificationChannelId.SERVICE_CHANNEL_ID.id,
        R.string.service_notification_channel_name,
        NotificationManager.IMPORTANCE_LOW,
        0
    ) {
    }

    /**
     * Bit 1 replaces the channel id, bit 2 the name and bit 4 the importance; a clear bit keeps
     * the passed value. Example: flags 5 with kind 3 gives DEFAULT_HOME_SETTING_ID, the passed
     * nameResId and IMPORTANCE_HIGH.
     */
    constructor(
        channelId: String?,
        nameResId: Int,
        importance: Int,
        flags: Int,
        kind: Int
    ) : this(
        if (flags and 1 != 0) {
            // channelId is read only when bit 1 is clear, and a null there throws from the !!
            // operator.
            when (kind) {
                2 -> BuzzNotificationChannelId.SERVICE_NOTICE_NOTIFICATION_CHANNEL_ID.id
                3 -> BuzzNotificationChannelId.DEFAULT_HOME_SETTING_ID.id
                else -> BuzzNotificationChannelId.NOTIFY_USE_CHANNEL_ID.id
            }
        } else channelId!!,
        if (flags and 2 != 0) {
            when (kind) {
                2 -> R.string.service_notice_notification_channel_name
                3 -> R.string.default_home_setting_notification_channel_name
                else -> R.string.notify_use_notification_channel_name
            }
        } else nameResId,
        if (flags and 4 != 0) {
            when (kind) {
                2 -> NotificationManager.IMPORTANCE_HIGH
                3 -> NotificationManager.IMPORTANCE_HIGH
                else -> NotificationManager.IMPORTANCE_HIGH
            }
        } else importance,
        when (kind) {
            // Kinds 1 to 3 are kept; any other kind, 0 included, is stored as 1.
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 1
        }
    ) {
    }
}
