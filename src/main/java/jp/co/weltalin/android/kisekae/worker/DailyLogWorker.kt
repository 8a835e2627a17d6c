/*
 * Worker that sends one batch of analytics events. It reports whether this app is the home app, a
 * page view, each experiment's stored bucket, the notification setting and the floating-icon type.
 * It then sends the lock-screen log and the one-touch-dial widget status. If reading the
 * notification setting throws, it is logged as ON. Any other exception ends the run as failure,
 * and events sent before it are not undone.
 */
package jp.co.weltalin.android.kisekae.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.analytics.UltPageTracker
import app.cache.SystemUtil
import app.support.CommonUtils2
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.settings.FloatingIconType
import com.quabevik.aqua.launcher.miffy.ExperimentId
import com.quabevik.aqua.launcher.widget.OneTouchDialTracker
import com.quabevik.common.util.PrefsHelper
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.ult.UltConst

class DailyLogWorker(context:Context, workerParams:WorkerParameters) :
        Worker(context, workerParams) {
    override fun doWork(): Result {
        return try{
            // デイリーロギング
            val resolveInfo = SystemUtil.getHomeResolveInfo(applicationContext)
            UltTracker.logEventSlk(
                applicationContext,
                UltConst.PageType.HOMESCREEN,
                UltConst.EventName.DAILY,
                UltConst.Key.DF_DAILY,
                when {
                    // UNKNOWN when no home activity resolves, ON when the resolved home belongs to
                    // this package, and OFF for any other launcher.
                    null == resolveInfo -> UltConst.Slk.UNKNOWN
                    applicationContext.packageName == resolveInfo.activityInfo.packageName -> UltConst.Slk.ON
                    else -> UltConst.Slk.OFF
                }
            )

            // The quick-tool notification's page view (UltPageTracker(1), whose click log is
            // a_2().j in TelvaTraReceiveActivity).
            UltPageTracker(1).trackPageView(applicationContext)

            // ミフィーの現在の実験IDを送信
            ExperimentId.values().forEach { experimentId ->
                UltTracker.logEventSingle(
                    applicationContext,
                    experimentId.pageType,
                    experimentId.eventName,
                    UltConst.Key.AB_BKT.value,
                    PrefsHelper.StringKey(experimentId.key, null).getValue(applicationContext)
                )
            }

            // ランチャー設定
            UltTracker.logEventSlk(
                applicationContext,
                UltConst.PageType.HOMESCREEN,
                UltConst.EventName.DEVICE_NOTIFICATION,
                UltConst.Key.SETTING,
                if (runCatching { NotificationManagerCompat.from(applicationContext).areNotificationsEnabled() }.getOrDefault(true)) UltConst.Slk.ON else UltConst.Slk.OFF
            )
            // Logs the id of the floating icon type loaded from settings under the SETTING key.
            UltTracker.logEventKey(applicationContext, UltConst.PageType.HOMESCREEN, UltConst.EventName.FLOATING,
                UltConst.Key.SETTING, FloatingIconType.load(applicationContext).id )
            //ロック画面ロガー送信　
            CommonUtils2().sendLockscreenLog(applicationContext)
            //ワンタッチダイアル送信
            OneTouchDialTracker.logWidgetStatus(applicationContext)
            Result.success()
        } catch (e:Exception){
            // WorkManager does not retry a failure, so the steps after the throwing one are
            // skipped for this run.
            Result.failure()
        }
    }
}
