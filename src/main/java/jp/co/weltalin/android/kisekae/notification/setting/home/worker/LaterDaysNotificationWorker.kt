/*
 * Shows the default-home reminder again after a delay. The companion schedules one run of this
 * worker after a given number of days or milliseconds. It puts the slk value into input data under
 * NS_FLAG_NOTIFICATION and enqueues under a caller-given unique name with KEEP. When the run
 * comes, doWork stops at once if this launcher is already the default. Otherwise showNotification
 * logs an impression, turns monitoring on, stores the log value and posts the notification built
 * with that value.
 */
package jp.co.weltalin.android.kisekae.notification.setting.home.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.cache.SystemUtil
import app.launcher.LauncherHelper
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import jp.co.weltalin.android.saloon.notification.NotificationId
import jp.co.weltalin.android.ult.UltConst
import java.util.concurrent.TimeUnit

/**
 * [デフォルトホーム設定] 通知を表示する
 * 数日置いて再表示用
 */
class LaterDaysNotificationWorker(context: Context, param: WorkerParameters) :
    Worker(context, param) {

    /**
     * スケジュール登録メソッド
     */
    companion object  Scheduler{

        /**
         * Used both as the input-data key here and as the intent-extra key read by
         * DefaultSuggestionNotificationStepActivity.
         */
        const val NS_FLAG_NOTIFICATION = "logs_value"

        val dayUnit: TimeUnit = TimeUnit.DAYS
        val millisUnit: TimeUnit = TimeUnit.MILLISECONDS

        /**
         * 指定した日数経過後に実行する
         */
        fun scheduleAfterDays(context: Context, days:Long, slk:UltConst.Slk, workerTag: String){

            val mWorkManager = WorkManager.getInstance(context)

            // Worker組み立て
            val request = OneTimeWorkRequestBuilder<LaterDaysNotificationWorker>()
                .setInitialDelay(days, dayUnit)
                .setInputData(
                    workDataOf(
                        NS_FLAG_NOTIFICATION to slk.value,
                    )
                )
                .build()

            // 既に登録済みであれば何もしない
            mWorkManager.enqueueUniqueWork(
                workerTag,
                ExistingWorkPolicy.KEEP,
                request
            )
        }

        /**
         * 指定したミリ秒経過後に実行する
         */
        fun scheduleAfterMillis(context: Context, millis:Long, slk:UltConst.Slk, workerTag: String){

            val mWorkManager = WorkManager.getInstance(context)

            // Worker組み立て
            val request = OneTimeWorkRequestBuilder<LaterDaysNotificationWorker>()
                .setInitialDelay(millis, millisUnit)
                .setInputData(
                    workDataOf(
                        NS_FLAG_NOTIFICATION to slk.value,
                    )
                )
                .build()

            // 既に登録済みであれば何もしない
            mWorkManager.enqueueUniqueWork(
                workerTag,
                ExistingWorkPolicy.KEEP,
                request
            )
        }

    }

    private val appContext = context
    override fun doWork(): Result {
        return try {
            // Checked when the work runs, so a user who set the default after scheduling gets no
            // notification; this still counts as success, so nothing is retried.
            if(SystemUtil.isDefaultLauncher(appContext)){
                // すでにランチャになっているなら何もせず終了
                Result.success()
            } else {
                showNotification(appContext)
                Result.success()
            }
        } catch (e: Exception) {
            Result.failure()
        }
    }

    private fun showNotification(context: Context) {
        // 渡す情報をロードする
        val logsValue = this.inputData.getString(NS_FLAG_NOTIFICATION) ?: UltConst.Slk.OK.value
        // ULT送信 Imps
        UltTracker.logEventKey(
            context = context,
            pageType = UltConst.PageType.HOMESCREEN,
            eventName = UltConst.EventName.DEFAULT_SUGGESTION,
            key = UltConst.Key.IMPS,
            value = logsValue
        )

        // 再度の通知表示に合わせて監視状態をオン
        LauncherPrefsKeys.UNDER_MONITORING_DEFAULT_SUGGESTION.setValue(context, true)
        // ログ値を保存しておく
        LauncherPrefsKeys.defaultSuggestionConversionLogValue.setValue(context, logsValue)

        // 再度の通知表示
        val notificationManager: NotificationManager? =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(
            NotificationId.DEFAULT_SETTING.id,
            LauncherHelper().buildDefaultHomeNotification(context, logsValue)
        )
    }
}
