/*
 * Reacts only to activity resumes, deciding at most once per weekly target moment whether to
 * switch on the weekly buzz word module and its search badge. The decision reads remote
 * configuration and launcher preferences and compares the current JapanCalendar time with the
 * target. It then writes back the last show time, so a later resume in the same week does nothing.
 * All other callbacks are empty.
 */
package app.lifecycle2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.common.util.AppUtils
import com.quabevik.common.util.JapanCalendar
import jp.co.weltalin.android.customlog.BadgeNotifier
import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration
import topapp.TopAppUtils
import java.util.Calendar

class ModuleLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Only activities that implement ModuleHost and have a network connection trigger the
        // check.
        if (activity is ModuleHost && AppUtils.isNetworkAvailable(activity)) {
            val configuration = RemoteConfiguration.last(activity)
            // The != false test lets a missing configuration or permission pass, so only an
            // explicit false disables the module.
            if (configuration?.permission?.weeklyBuzzWordModule != false) {
                val shouldShowModule = LauncherPrefsKeys.WeeklyBuzzWordPrefs.SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE.getValue(activity)
                // Nothing is done while the module-show flag and the badge key are both already
                // true.
                if (!(shouldShowModule && AppWidgetHelper.showBadgeKey.getValue(activity))) {
                    val currentTime: Long = JapanCalendar.getInstance().timeInMillis
                    val usingTopAPK = TopAppUtils.isTopAppInstalled()
                    // The target moment is Sunday 14:00 when TopAppUtils reports the app
                    // installed, otherwise Saturday 20:00.
                    val targetFetchDayOfWeek = if (usingTopAPK) Calendar.SUNDAY else Calendar.SATURDAY
                    val targetFetchHourOfDay = if (usingTopAPK) 14 else 20
                    val cal = JapanCalendar.getInstance()
                    cal.firstDayOfWeek = Calendar.MONDAY
                    cal[Calendar.DAY_OF_WEEK] = targetFetchDayOfWeek
                    cal[Calendar.HOUR_OF_DAY] = targetFetchHourOfDay
                    cal[Calendar.MINUTE] = 0
                    cal[Calendar.SECOND] = 0
                    val targetFetchTime = cal.timeInMillis
                    // For example, on a Friday the Saturday 20:00 target is still ahead, so
                    // nothing happens.
                    if (currentTime >= targetFetchTime) {
                        // 가장 최근 타겟 날짜/시간 이후의 마지막 표시 시간을 가지고 있는지 판단
                        val lastUpdateTime = LauncherPrefsKeys.WeeklyBuzzWordPrefs.LAST_SHOW_TIME_WEEKLY_BUZZ_WORD.getValue(activity)
                        // A last show time in the future means the device clock went back; the
                        // current time is stored instead and nothing is shown now.
                        if (lastUpdateTime > currentTime) {
                            // 기기의 시간값이 정상이 아닐 경우...
                            // 기존값을 현재 시간으로 업데이트 해주고 (대기)
                            LauncherPrefsKeys.WeeklyBuzzWordPrefs.LAST_SHOW_TIME_WEEKLY_BUZZ_WORD.setValue(activity, currentTime)
                        } else if (lastUpdateTime <= targetFetchTime) {
                            // 모듈을 보여주도록 설정
                            val applicationContext = activity.applicationContext
                            // Example: target Saturday 20:00, now 21:00, last shown the previous
                            // Sunday; after this write a 22:00 resume skips, since 21:00 is after
                            // the target.
                            LauncherPrefsKeys.WeeklyBuzzWordPrefs.LAST_SHOW_TIME_WEEKLY_BUZZ_WORD.setValue(applicationContext, JapanCalendar.getInstance().timeInMillis)
                            LauncherPrefsKeys.WeeklyBuzzWordPrefs.SHOULD_SHOW_WEEKLY_BUZZ_WORD_MODULE.setValue(applicationContext, true)

                            // 검색 배지 신규 상태 표시
                            LauncherPrefsKeys.WeeklyBuzzWordPrefs.HAS_NEW_STATUS_FOR_SEARCH_BADGE.setValue(applicationContext, true)
                            BadgeNotifier.refreshBadgeWidgets(applicationContext)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    interface ModuleHost
}
