/*
 * Watches secure settings and, on each change, posts badge refreshes for missed calls and unread
 * messages to the badge manager's handler. observe registers one observer for a main setting and
 * its dependent settings, stores the main name, then runs onChange once so the current value
 * applies at once. onChange reads the stored name, so observe must run before any change arrives.
 */
package app.cache

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import app.infobadge.BadgeUpdateRunnable
import app.notification.channel.PullNotification
import com.quabevik.aqua.launcher.app.ResolverAwareTask
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs

interface SettingsWatcher {
    fun observe(settingName: String, vararg dependOnSettings: String)

    /**
     * Handler() binds callbacks to the looper of the constructing thread, which must have one.
     * Subclasses must also implement ResolverAwareTask, or the cast in onChange throws
     * ClassCastException.
     */
    abstract class SettingsObserver(val resolver: ContentResolver) : ContentObserver(Handler()), SettingsWatcher {
        var settingName: String? = null;

        override fun observe(settingName: String, vararg dependOnSettings: String) {
            this.settingName = settingName;

            resolver.registerContentObserver(Settings.Secure.getUriFor(settingName), false, this)

            dependOnSettings.forEach { setting ->
                resolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, this)
            }
            onChange(true);
        }
        override  fun onChange(selfChange: Boolean) {
            super.onChange(selfChange);
            // An absent setting reads as 1, so badges are refreshed; any other stored value posts
            // nothing.
            val enable: Boolean = Settings.Secure.getInt(resolver, settingName, 1) == 1
            // The badge states are refreshed through the application held by the subclass.
            val task = this as ResolverAwareTask

            if (enable) {
                if (PullNotification.isNotificationListenerEnabled(task.application)) {
                    val missedCallActive = task.application.infoBadgeDao.find("MissedCall")?.enabled?:false
                    val unreadEmailActive = task.application.infoBadgeDao.find("UnreadMessages")?.enabled?:false

                    val missedCallManager = task.application.infoBadgeManager
                    // Each badge is turned on only when the global pref and its own stored flag
                    // are both on; a missing stored entry counts as off.
                    val missedCallEnabled = InfoBadgePrefs.GLOBAL_ENABLED.getValue(task.application) && missedCallActive
                    missedCallManager.handler.post(BadgeUpdateRunnable(missedCallManager, "MissedCall", missedCallEnabled))
                    val unreadManager = task.application.infoBadgeManager
                    val unreadEnabled = InfoBadgePrefs.GLOBAL_ENABLED.getValue(task.application) && unreadEmailActive
                    unreadManager.handler.post(BadgeUpdateRunnable(unreadManager, "UnreadMessages", unreadEnabled))
                } else {
                    val missedCallManager = task.application.infoBadgeManager
                    missedCallManager.handler.post(BadgeUpdateRunnable(missedCallManager, "MissedCall", false))
                    val unreadManager = task.application.infoBadgeManager
                    unreadManager.handler.post(BadgeUpdateRunnable(unreadManager, "UnreadMessages", false))
                }
            }
        }
    }
}
