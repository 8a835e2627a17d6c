/*
 * Sorts the time since install into one of five usage periods. It subtracts the install time
 * stored in LauncherPrefs.installedTime from the current clock and compares the difference with
 * day thresholds in milliseconds, longest first. calculate is the public entry point and only
 * forwards to resolve.
 */
package com.quabevik.aqua.launcher.util

import android.content.Context
import com.quabevik.aqua.launcher.app.LauncherPrefs
import java.util.concurrent.TimeUnit

enum class PeriodOfUse(val day: Int) {
    ONE_DAY(1),
    OVER_THREE_DAYS(3),
    OVER_ONE_WEEK(7),
    OVER_HALF_OF_MONTH(15),
    OVER_ONE_MONTH(30);

    companion object {
        private val MILLIS_OF_30_DAYS = TimeUnit.DAYS.toMillis(30L)
        private val MILLIS_OF_15_DAYS = TimeUnit.DAYS.toMillis(15L)
        private val MILLIS_OF_7_DAYS = TimeUnit.DAYS.toMillis(7L)
        private val MILLIS_OF_3_DAYS = TimeUnit.DAYS.toMillis(3L)

        @JvmStatic
        fun calculate(context: Context) : PeriodOfUse {
            return resolve(context)
        }

        private fun resolve(context: Context) : PeriodOfUse {
            val installedTime = LauncherPrefs.installedTime.getValue(context)
            val nowTime = System.currentTimeMillis()

            val term = nowTime - installedTime

            // The first matching branch wins. For example, 10 days fails the 30 and 15 day tests
            // but passes 7, giving OVER_ONE_WEEK. Anything under 3 days, including a negative
            // term, falls to ONE_DAY.
            return when {
                term >= MILLIS_OF_30_DAYS -> OVER_ONE_MONTH
                term >= MILLIS_OF_15_DAYS -> OVER_HALF_OF_MONTH
                term >= MILLIS_OF_7_DAYS -> OVER_ONE_WEEK
                term >= MILLIS_OF_3_DAYS -> OVER_THREE_DAYS
                else -> ONE_DAY
            }
        }
    }
}
