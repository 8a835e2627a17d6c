/*
 * Handles dialog button clicks by action code, casting the stored owner and argument to what each
 * branch expects; any code other than 0 to 4 takes the wallpaper branch. Depending on the code, a
 * click commits edited widget text, sets a seek bar from typed digits, saves the chosen
 * self-refresh option, logs a cancel, chains two runnables, or switches the workspace display mode
 * and runs maintenance before continuing. The button index i is unused, and di is touched only by
 * the cancel branch.
 */
package com.quabevik.appwidget.view

import android.content.Context
import android.content.DialogInterface
import com.quabevik.appwidget.`object`.TextData
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetHostWrapper
import com.quabevik.aqua.launcher.app.settings.SelfRefreshOptions
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperAppListFragment
import com.quabevik.aqua.launcher.view.ListDialog
import com.quabevik.common.ui.view.ClearableEditText
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.maintain.MaintenanceScheduler
import app.quasalio.UltTracker

class DialogActionListener(
    val owner: Any?,
    val argument: Any?,
    val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            // The typed text is stored only when the focused object is a TextData. The host is
            // redrawn whenever widget data exists, even if the focus is some other object.
            0 -> {
                val editFooterView = owner as EditorDetailEditView
                val dialogEditText =
                    argument as ClearableEditText
                val text = dialogEditText.editTextString
                val widgetData = editFooterView.widgetData
                if (widgetData != null) {
                    val focusObj = widgetData.focusData
                    if (focusObj is TextData) {
                        focusObj.text = text
                    }
                    editFooterView.host.invalidate()
                }
            }
            // Clamps typed digits into the selector's range. Input longer than 9 characters is
            // replaced by maxValue before parsing, since up to 9 digits always fit in an Int.
            // Example: with min 0 and max 100, input 250 parses to 250, stays 250 after the min
            // bound and becomes 100 after the max bound; input 1234567890 becomes 100 outright.
            1 -> {
                val seekBarSelector = owner as SeekBarSelectorView
                val dialogEditText =
                    argument as ClearableEditText
                var editTextString = dialogEditText.editTextString
                if (editTextString.length > 9) {
                    editTextString = seekBarSelector.maxValue.toString()
                }
                // An empty field leaves the selector untouched.
                if (editTextString == "") {
                    return
                }
                val selectorCurrent = editTextString.toInt()
                seekBarSelector.value = selectorCurrent
                val lowerBounded = Math.max(seekBarSelector.minValue, selectorCurrent)
                seekBarSelector.value = lowerBounded
                seekBarSelector.value = Math.min(seekBarSelector.maxValue, lowerBounded)
                seekBarSelector.updateViews()
            }
            2 -> {
                val context = owner as Context
                val listDialog = argument as ListDialog
                val count = listDialog.itemCount
                // first checked item, if any
                var config: ListDialog.Item? = null
                // Only the first checked item counts. With none checked, both preferences keep
                // their values.
                for (index in 0 until count) {
                    val item = listDialog.getItemAt(index)
                    if (item.checked) {
                        config = item
                        break
                    }
                }
                if (config != null) {
                    val tag = config.tag as SelfRefreshOptions.SelfRefreshTag
                    AppWidgetHostWrapper.UpdateConfig.updateViewEnabledKey.setValue(context, tag.enabled)
                    AppWidgetHostWrapper.UpdateConfig.intervalKey.setValue(context, tag.intervalMillis)
                }
            }
            // The dialog is cancelled before the click is logged under the given section.
            3 -> {
                val context = owner as Context
                val sec = argument as Sec
                di.cancel()
                UltTracker.logClickWithDefaults(
                    context,
                    PageType.PREVIOUS_ITEMS_VIEW,
                    sec,
                    Slk.CANCEL
                )
            }
            // onRestore always runs first, and onAdd runs after it only when one is supplied.
            4 -> {
                val onRestore = owner as Runnable
                val onAdd = argument as Runnable?
                onRestore.run()
                if (onAdd != null) {
                    onAdd.run()
                }
            }
            else -> {
                // Logs the choice, sets the workspace display mode to 0 and runs all maintenance
                // tasks. The launch callback is invoked only after the mode is stored and runAll
                // has returned.
                val fragment = owner as WallpaperAppListFragment
                val appLaunchRunnable = argument as () -> Unit
                UltTracker.logEventSlk(
                    fragment.getContext(),
                    PageType.SYSTEM_WALLPAPER,
                    EventName.SYSTEM_ADD,
                    Key.ON,
                    Slk.SET
                )
                val appDisplayMode = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE
                appDisplayMode.setValue(fragment.getActivity(), 0)
                MaintenanceScheduler.runAll(fragment.getActivity())
                appLaunchRunnable.invoke()
            }
        }
    }
}
