/*
 * A single View.OnClickListener serves several rows of the main settings screen. Every branch
 * first sends a click log through the activity and then opens a screen or dialog. The self-refresh
 * branch builds a checkable ListDialog from SelfRefreshOptions, marks the stored choice from the
 * widget update preferences, and leaves saving to the dialog's positive button listener.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.appwidget.ActionDispatcher
import com.quabevik.appwidget.view.DialogActionListener
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetHostWrapper
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioDialog
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.ListDialog
import app.cache.DialogUtils
import app.cache.SystemUtil
import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperSettingActivity
import jp.co.weltalin.android.ult.UltConst
import java.io.File

/**
 * One click listener for several settings rows. kind selects the action: 0 about screen, 1
 * previous fenrevio restore, 2 widget self-refresh dialog, 3 badge settings, anything else live
 * wallpaper settings.
 */
class SettingsItemClickListener(
    private val activity: SettingsMainActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // Starting the activity through startActivitySafely also passes the clicked view along
            // with the intent.
            0 -> {
                val activity = this.activity
                activity.sendClickLog(UltConst.Slk.APP_INFO)
                SystemUtil.startActivitySafely(
                    activity,
                    Intent(activity, AboutSettingsActivity::class.java),
                    v
                )
            }
            1 -> {
                val activity = this.activity
                activity.sendClickLog(UltConst.Slk.RETURN)

                // Nothing happens when there is no home activity. If the home activity's
                // workspaceView is null, the !! operator throws.
                LauncherApplication.HomeSettingsHelper.requireInstance().homeActivity?.let { homeActivity ->
                    DialogUtils.showDialog(
                        PreviousFenrevioDialog(
                            activity,
                            homeActivity.workspaceView!!,
                            File(activity.filesDir, "previous_fenrevio"),
                            PreviousFenrevioRestoreCallback(activity)
                        )
                    )
                }
            }
            2 -> {
                val activity = this.activity
                activity.sendClickLog(UltConst.Slk.WIDGET_REFRESH)

                val dialog = ListDialog(activity)
                // The off option comes first and is built with 0 minutes, so its tag has enabled
                // false and an interval of 0.
                dialog.items.add(SelfRefreshOptions.createOption(activity, false, 0L))
                // The other options follow the resource array's order; each minute value becomes
                // one enabled option.
                for (minute in activity.resources.getIntArray(R.array.appwidget_self_update_interval_min)) {
                    dialog.items.add(SelfRefreshOptions.createOption(activity, true, minute.toLong()))
                }

                val customView = LayoutInflater.from(activity).inflate(R.layout.alertdialog_title_with_help_icon, null, false)
                // Taps on the help icon in the custom title go to an ActionClickListener that
                // holds the activity and the code 14.
                customView.findViewById<View>(R.id.help_icon).setOnClickListener(
                    ActionClickListener(activity, 14)
                )
                dialog.customTitle = customView
                dialog.checkable = true
                // Item selection is handed to an ActionDispatcher that holds the dialog and the
                // code 21.
                dialog.listener = ActionDispatcher(dialog, 21)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null)
                // The OK button gets a DialogActionListener that holds the activity, the dialog
                // and the code 2. The cancel button gets no listener.
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    R.string.ok,
                    DialogActionListener(activity, dialog, 2)
                )

                // The enabled flag and the interval are read once, before the dialog is shown.
                val globalEnabled = AppWidgetHostWrapper.UpdateConfig.updateViewEnabledKey.getValue(activity)
                val globalIntervalMillis = AppWidgetHostWrapper.UpdateConfig.intervalKey.getValue(activity)

                // Check "off" when refreshing is disabled, otherwise the option matching the stored interval
                val itemCount = dialog.itemCount
                for (index in 0 until itemCount) {
                    val item = dialog.getItemAt(index)
                    // Every item must carry a SelfRefreshTag, or the cast throws.
                    val tag = item.tag as SelfRefreshOptions.SelfRefreshTag
                    // If refreshing is enabled with 900000 ms stored, only the 15-minute option is
                    // checked. If it is disabled, only off is checked. If the stored interval
                    // matches no option, nothing is checked.
                    item.checked = (!tag.enabled && !globalEnabled) ||
                        (tag.enabled && globalEnabled && tag.intervalMillis == globalIntervalMillis)
                }

                DialogUtils.showDialog(dialog)
            }
            3 -> {
                val activity = this.activity
                activity.sendClickLog(UltConst.Slk.BADGE)
                SystemUtil.startActivitySafely(
                    activity,
                    Intent(activity, BadgeSettingsActivity::class.java),
                    v
                )
            }
            else -> {
                val activity = this.activity
                activity.sendClickLog(UltConst.Slk.LOCK_KISEKAE)
                SystemUtil.startActivitySafely(
                    activity,
                    Intent(activity, LiveWallpaperSettingActivity::class.java),
                    v
                )
            }
        }
    }
}
