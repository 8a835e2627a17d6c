/*
 * Lists what the launcher does when memory runs high, each with its stored preference id and the
 * radio button that selects it. getActionType maps the stored string back to a constant,
 * setActionType saves a choice and applies its side effects, and cancelNotificationWorker stops
 * both the scheduled work and any shown optimize notification.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import androidx.work.WorkManager
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.notification.optimize.NotificationHelper

enum class HighMemoryActionType(val id: String, val radioButtonId: Int) {
    AUTO_OPTIMIZE("auto_optimize", R.id.radio_auto_optimize),
    NOTIFICATION("notification", R.id.radio_notification),
    DO_NOTHING("do_nothing", R.id.radio_do_nothing);

    companion object {
        /**
         * Compares the stored string with each id in declaration order and returns the first equal
         * one.
         */
        fun getActionType(context: Context): HighMemoryActionType {
            val actionType = LauncherPrefs.HIGH_MEMORY_ACTION_TYPE.getValue(context)
            for (type in values()) {
                if (type.id == actionType)
                    return type
            }
            return NOTIFICATION // 不明な値の場合通知
        }

        fun setActionType(context: Context, actionType: HighMemoryActionType) {
            LauncherPrefs.HIGH_MEMORY_ACTION_TYPE.setValue(context, actionType.id)
            // Every explicit choice clears the recorded source of the suggestion monitoring.
            LauncherPrefs.UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE_FROM.setValue(context, "")
            when (actionType) {
                AUTO_OPTIMIZE -> {
                    // Only this branch touches AutoOptimizeService; the other choices leave
                    // autoOptimizeEnabled unchanged.
                    AutoOptimizeService.autoOptimizeEnabled = true
                    cancelNotificationWorker(context)
                }
                NOTIFICATION -> {
                    NotificationHelper(context).startNotification()
                }
                DO_NOTHING -> {
                    cancelNotificationWorker(context)
                }
            }
        }

        fun cancelNotificationWorker(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("optimize_notification")
            NotificationHelper(context).cancel()
        }
    }

    val isAutoOptimize: Boolean
        get() {
            return this == AUTO_OPTIMIZE
        }

    val isNotification: Boolean
        get() {
            return this == NOTIFICATION
        }

}
