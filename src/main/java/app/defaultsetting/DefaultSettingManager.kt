/*
 * Keeps the launcher's default-setting state and notifications in step with whether the app is
 * currently the default launcher. On one specific installed version code it cancels the
 * update-time notification when already default and logs a stored suggestion-conversion value
 * once. It then records the first time the app is seen as default. If the monitoring flag is set,
 * it cancels the default-setting notification, clears the flag and sends a default-set log when
 * default. Constructor defaults supply the preference keys, helper and logger, so tests can pass
 * their own.
 */
package app.defaultsetting

import android.app.NotificationManager
import android.content.Context
import app.cache.SystemUtil
import app.launcher.LauncherHelper
import app.support.CommonUtils2
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.version.Version3022700
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

class DefaultSettingManager(
    private val notificationFactory: LauncherHelper = LauncherHelper(),
    private val keyHasSetDefault: PrefsHelper.BoolKey = LauncherPrefsKeys.HAS_ALREADY_SET_DEFAULT,
    private val keyUnderMonitoring: PrefsHelper.BoolKey = LauncherPrefsKeys.UNDER_MONITORING_DEFAULT_SUGGESTION,
    private val logger: DefaultSuggestionLogger = DefaultSuggestionLogger()
) {

    fun refreshDefaultSetting(context: Context) {
        Version3022700(context).run {
            // Inside run, this.context is the Version3022700 receiver's property, not the method
            // parameter.
            val upgrade = CommonUtils2.getInstalledVersionCode(this.context, null, 2) == 3022700
            if (upgrade) {
                if (SystemUtil.isDefaultLauncher(this.context)) {
                    val manager =
                        this.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    manager?.cancel(NotificationId.DEFAULT_SETTING_WHEN_UPDATED.id)
                }

                // Logs the pending default-suggestion conversion once, then clears the stored value
                val key = LauncherPrefsKeys.defaultSuggestionConversionLogValue

                if (key.getValue(this.context) == Version3022700.updateSlk) {
                    UltTracker.logEventKey(
                        this.context,
                        PageType.HOMESCREEN,
                        EventName.DEFAULT_SUGGESTION,
                        Key.ON,
                        key.getValue(this.context) ?: Slk.ZERO_DAY_1.value
                    )
                    // Resetting to the default value stops the same event from being logged on
                    // later refreshes.
                    key.setValue(this.context, key.defaultValue)
                }
            }
        }

        // The flag only moves from false to true here; nothing in this class resets it.
        if (!keyHasSetDefault.getValue(context) && SystemUtil.isDefaultLauncher(context)) {
            keyHasSetDefault.setValue(context, true)
        }

        if (!keyUnderMonitoring.getValue(context)) return

        // Monitoring ends: remove the default-setting notification
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(NotificationId.DEFAULT_SETTING.id)

        // Clearing the flag before logging means repeated refreshes skip this block, so one log is
        // sent per time monitoring is switched on.
        keyUnderMonitoring.setValue(context, false)
        if (SystemUtil.isDefaultLauncher(context)) logger.sendDefaultSetLog(context)

    }

}
