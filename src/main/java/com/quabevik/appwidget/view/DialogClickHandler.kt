/*
 * Handles dialog clicks for the editor, settings, grid and wallpaper screens, chosen by an action
 * code, with owner and argument cast per branch. Codes other than 0 to 6 take the display-mode
 * branch. The two-argument constructor fixes the action to 1 for renaming in the editor, and the
 * three-argument one takes any triple. Edits are written into the widget data before the view is
 * refreshed. The grid branches pass di and i on to their view's own handler.
 */
package com.quabevik.appwidget.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ArrayAdapter
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity
import com.quabevik.aqua.launcher.app.view.GridSettingView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment
import com.quabevik.common.ui.view.ClearableEditText
import app.ui.listeners.RenameDialog
import app.maintain.MaintenanceScheduler
import app.settings.row.SwitchItem
import widget.style.HeaderFooterText
import app.util.LauncherUtils

class DialogClickHandler : DialogInterface.OnClickListener {
    val owner: Any?
    val argument: Any?
    val action: Int

    /**
     * The parameter order is swapped relative to the fields: the edit text comes first but is
     * stored as argument.
     */
    constructor(editText: ClearableEditText, owner: EditorView) {
        this.owner = owner
        argument = editText
        action = 1
    }

    constructor(owner: Any?, argument: Any?, action: Int) {
        this.owner = owner
        this.argument = argument
        this.action = action
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            // The text becomes the footer only when the focused object is a HeaderFooterText. The
            // host is redrawn whenever widget data exists.
            0 -> {
                val editFooterView = owner as EditorDetailEditFooterView
                val dialogEditText =
                    argument as ClearableEditText
                val text = dialogEditText.editTextString
                val widgetData = editFooterView.widgetData
                if (widgetData != null) {
                    val focusObj = widgetData.focusData
                    if (focusObj is HeaderFooterText) {
                        focusObj.footer = text
                    }
                    editFooterView.host.invalidate()
                }
            }
            // The name is saved only when widget data is present, but the title is refreshed
            // either way.
            1 -> {
                val editorView = owner as EditorView
                val editText = argument as ClearableEditText
                val name = editText.editTextString
                val widgetData = editorView.widgetData
                if (widgetData != null) {
                    widgetData.name = name
                }
                editorView.updateTitle()
            }
            // Hides the keyboard first, then forwards the same di and i to the dialog's OK
            // listener if one is set.
            2 -> {
                val d = owner as RenameDialog
                val ctx = argument as Context
                LauncherUtils.hideKeyboard(ctx, d.editText)
                d.okListener?.onClick(di, i)
            }
            // Resyncs the switch row with the stored icon-size preference and tells the list
            // adapter to rebind. The adapter must be an ArrayAdapter.
            3 -> {
                val iconSizeMenuItem = owner as SwitchItem
                val act = argument as SettingsMainActivity
                val optimizeIcon = LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION.getValue(act)
                iconSizeMenuItem.checked = optimizeIcon as Boolean
                val listView = act.listView
                val adapter = listView.adapter
                (adapter as ArrayAdapter<*>).notifyDataSetChanged()
            }
            // Both grid branches hand the dialog and button index to their view's static handler.
            4 -> {
                val allAppsView = owner as AllAppsView
                val gsv = argument as GridSettingView
                AllAppsView.applyGridSetting(allAppsView, gsv, di, i)
            }
            5 -> {
                val workspaceEditView = owner as WorkspaceEditView
                val gsv = argument as GridSettingView
                WorkspaceEditView.onGridSettingConfirm(workspaceEditView, gsv, di, i)
            }
            // Finishes the activity with RESULT_OK when the fragment is attached. d runs in every
            // case, after the finish call.
            6 -> {
                val f = owner as WallpaperDetailFragment
                val d = argument as Runnable
                val act = f.getActivity()
                if (act != null) {
                    act.setResult(Activity.RESULT_OK)
                    act.finish()
                }
                d.run()
            }
            else -> {
                // Mirrors the wallpaper branch of DialogActionListener but stores display mode 1
                // instead of 0. It runs maintenance and then invokes the completion callback.
                val context = owner as Context
                val completeCallback = argument as () -> Unit
                val appDisplayMode = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE
                appDisplayMode.setValue(context, 1)
                MaintenanceScheduler.runAll(context)
                completeCallback.invoke()
            }
        }
    }
}
