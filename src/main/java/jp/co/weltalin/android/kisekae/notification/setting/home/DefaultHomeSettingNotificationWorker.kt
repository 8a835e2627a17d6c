/*
 * Schedules and shows the reminder notification that asks the user to make this launcher the
 * default home. schedule enqueues one run of this worker 30 minutes out, plus three later-days
 * workers. Each goes under its own unique name with KEEP, so repeated calls leave already-queued
 * work alone. When WorkManager runs doWork, showNotification checks the current default launcher
 * and a stored flag. It then posts the notification, logs an impression and turns the monitoring
 * flag on, so a later switch of the default home can be checked.
 */
package jp.co.weltalin.android.kisekae.notification.setting.home

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.cache.SystemUtil
import app.launcher.LauncherHelper
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import config.BuzzHomeFeatureFlag
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import app.defaultsetting.DefaultSuggestionLogger
import jp.co.weltalin.android.kisekae.notification.setting.home.worker.LaterDaysNotificationWorker
import java.util.concurrent.TimeUnit

/**
 * [デフォルトホーム設定] 通知を表示する
 */
class DefaultHomeSettingNotificationWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private val appContext: Context = context

    companion object {
        /**
         * The reminders of a first run that leaves this launcher not the default home (README): this
         * notification ("0day1") half an hour on, when DefaultHomeSettingHelper's first-day rules show
         * the guide again, then the later-days ones after 1, 3 and 6 days (their slk values).
         */
        @JvmStatic
        fun schedule(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork("default_home_setting_notification", ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(DefaultHomeSettingNotificationWorker::class.java).setInitialDelay(30, TimeUnit.MINUTES).build())
            // Each pair gives the delay in days and the slk passed on as input data, and the
            // unique name is built from slk.value, so each delay keeps its own queue slot.
            for ((days, slk) in listOf(1L to UltConst.Slk.ONE_DAY, 3L to UltConst.Slk.THREE_DAY, 6L to UltConst.Slk.SIX_DAY)) {
                LaterDaysNotificationWorker.scheduleAfterDays(context, days, slk, "default_home_notification_" + slk.value)
            }
        }
    }

    /**
     * Any exception while building or posting is logged and reported as failure, so WorkManager
     * does not retry this one-off request.
     */
    override fun doWork(): Result {
        return try {
            showNotification(appContext)
            Result.success()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            Result.failure()
        }
    }

    private fun showNotification(context: Context) {
        val launcherHelper = LauncherHelper()
        val keyHasSetDefault = LauncherPrefsKeys.HAS_ALREADY_SET_DEFAULT
        val keyUnderMonitoringDefaultSuggestion =
            LauncherPrefsKeys.UNDER_MONITORING_DEFAULT_SUGGESTION

        val ult = DefaultSuggestionLogger()

        // Read when the work runs, not when it is scheduled, so a user who set the default during
        // the 30-minute delay gets no notification.
        val isDefaultHome = SystemUtil.isDefaultLauncher(context)

        // デフォルトホーム未設定かつ設定済みの記録がない場合のみ通知を出す
        if (!isDefaultHome && !keyHasSetDefault.getValue(context) && !BuzzHomeFeatureFlag.isDebug) {
            val builder =
                launcherHelper.buildDefaultHomeNotification(context, null)
            val notificationManager: NotificationManager? =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Posting under the same id the later-days worker uses replaces an earlier reminder
            // instead of stacking a second one.
            notificationManager?.notify(
                NotificationId.DEFAULT_SETTING.id,
                builder
            )
            // Ult: OSノーティファイ(IMPS)/
            ult.log(context = context, slk = UltConst.Slk.ZERO_DAY_1.value)

            // 通知表示後の切り替わりを確認するため監視状態をオンにする
            keyUnderMonitoringDefaultSuggestion.setValue(context, true)
        }
    }

}
