/*
 * Forwards a tap on an app row in the wallpaper app list to the hosting activity, which must be a
 * ComponentPickListener, as the chosen ComponentName. If the workspace display mode preference is
 * anything but 0, including null, the forward is deferred behind an OK/Cancel dialog and runs only
 * through the OK button.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.ActivityNotFoundException
import android.content.ComponentName
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.settings.ComponentPickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.view.DialogActionListener
import app.dialog.AlertController2
import app.dialog.ButtonDialogBuilder
import ui.ToastUtils
import app.cache.DialogUtils

class AppLaunchListener(
    private val appListFragment: WallpaperAppListFragment
) : WallpaperAppListFragment.AppItem.OnAppClickListener {

    override fun onAppSelected(cmpName: ComponentName) {
        // The forward is wrapped in a lambda so the same code can run at once or later from the
        // dialog. If the activity is not a ComponentPickListener, the safe cast yields null and
        // the tap does nothing.
        val callback: () -> Unit = {
            try {
                (appListFragment.activity as? ComponentPickListener)?.onComponentPicked(cmpName)
            } catch (e: ActivityNotFoundException) {
                // The callback may run after the dialog is confirmed, so the toast is shown only
                // while the fragment still has an activity.
                if (appListFragment.activity != null) {
                    ToastUtils.show(
                        appListFragment.getRecyclerView(),
                        R.string.activity_not_found
                    )
                }
            }
        }
        val mode: Int? = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE
            .getValue(appListFragment.activity)
        // Only a stored value of exactly 0 skips the dialog. For example, a value of 1 or a null
        // read both show it.
        if (mode != null && mode == 0) {
            callback()
        } else {
            val builder: AlertController2.Builder = ButtonDialogBuilder(appListFragment.activity)
            builder.setMessage(R.string.ask_wallpaper_mode_turn_off_multi_bg)
            builder.setPositiveButton(
                R.string.ok,
                DialogActionListener(appListFragment, callback, 5)
            )
            // Cancel gets no listener, so on that path the component is never forwarded.
            builder.setNegativeButton(R.string.cancel, null)
            DialogUtils.showDialog(builder.create())
        }
    }
}
