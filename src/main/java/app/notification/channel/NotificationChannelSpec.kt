/*
 * Contract giving a notification channel's id, name string resource and importance.
 */
package app.notification.channel

import androidx.annotation.StringRes

interface NotificationChannelSpec {

    @StringRes
    fun getNameResId(): Int
    fun getImportance(): Int
    fun getChannelId(): String
}
