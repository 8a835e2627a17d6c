/*
 * Builds ListDialog text items for the widget self-refresh choices. Each item carries a
 * SelfRefreshTag holding its enabled flag and its interval in milliseconds, and the dialog code
 * later reads these tags to check the current choice.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.Context
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.ListDialog
import java.util.concurrent.TimeUnit

class SelfRefreshOptions {

    class SelfRefreshTag(
        val enabled: Boolean,
        val intervalMillis: Long
    )

    companion object {

        val ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1)

        fun createOption(
            context: Context,
            isEnabled: Boolean,
            intervalMinutes: Long
        ): ListDialog.TextItem {
            // Enabled options show the minutes through a format string; the off option shows fixed
            // text and ignores the minutes.
            val title = if (isEnabled) {
                context.getString(R.string.setting_advanced_appwidget_selfrefresh_option_minutes, intervalMinutes)
            } else {
                context.getString(R.string.setting_advanced_appwidget_selfrefresh_option_off)
            }
            val option = ListDialog.TextItem(title, null)
            // An interval of 15 minutes becomes 60000 × 15 = 900000 ms; the off option is built
            // with 0 and so carries an interval of 0.
            option.tag = SelfRefreshTag(isEnabled, ONE_MINUTE_MILLIS * intervalMinutes)
            return option
        }
    }
}
