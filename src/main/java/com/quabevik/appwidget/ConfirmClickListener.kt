/*
 * Handles dialog button clicks for several unrelated dialogs with one listener, choosing the
 * behaviour by caseId. In each case owner, arg1 and arg2 are cast to the types that case expects,
 * so a wrong pairing of caseId and arguments fails with a ClassCastException. Case 0 applies a
 * widget from the configure screen and logs the click. Case 1 moves the focused widget element.
 * Case 2 replaces a shortcut, case 3 handles the ObvaTor result dialog, and any other caseId opens
 * the notification listener settings for a badge item.
 */
package com.quabevik.appwidget

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.obvator.ObvaTorApplier
import com.quabevik.appwidget.view.EditorDetailMoveSubView
import com.quabevik.aqua.launcher.app.ActionResolver
import com.quabevik.aqua.launcher.app.FakeShortcutReplaceListener
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.common.ui.view.ClearableEditText
import app.dialog.AlertController2
import app.folder.FolderIconDrawable
import jp.co.weltalin.android.ult.UltConst
import app.notification.channel.PullNotification
import app.quatalio.PrefsKeys
import app.quasalio.SectionDialogLinks
import app.quasalio.UltTracker
import app.quasalio.WidgetPageLinks
import app.cache.DialogUtils

class ConfirmClickListener(
    val owner: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val caseId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (caseId) {
            0 -> {
                val activity = owner as AppWidgetConfigureActivity
                val widgetName = arg1 as String?
                val tabAdapter = arg2 as WidgetTabAdapter?
                val screen = when (activity.listPager.currentItem) {
                    0 -> UltConst.Key.CLOCK.value
                    1 -> UltConst.Key.BATTERY.value
                    2 -> UltConst.Key.SEARCH.value
                    else -> UltConst.Key.ORIGINAL.value
                }
                // Only page 3 sends the fixed OK section; every other page sends the widget name
                // as the section.
                val section = if (activity.listPager.currentItem == 3) UltConst.Slk.OK.value else widgetName
                // The request's Disposable goes into the activity's composite, so the work is tied
                // to that activity's disposal.
                activity.compositeDisposable.add(
                    SearchRequest(activity, activity.appWidgetId, widgetName).execute(
                        ApplyWidgetCallback(activity, screen, section)
                    )
                )
                tabAdapter?.let {
                    // This reads the tab adapter's page, not the pager's. Page 2 (search) and any
                    // other page log nothing.
                    when (it.currentPage) {
                        0 -> UltTracker.logClickWithDefaults(it.tracker.context, WidgetPageLinks.pageType, UltConst.Sec.CLOCK_WIDGET, UltConst.Slk.PUT)
                        1 -> UltTracker.logClickWithDefaults(it.tracker.context, WidgetPageLinks.pageType, UltConst.Sec.BATTERY_WIDGET, UltConst.Slk.PUT)
                        3 -> UltTracker.logClickWithDefaults(it.tracker.context, WidgetPageLinks.pageType, UltConst.Sec.ORIGINAL_WIDGET, UltConst.Slk.PUT)
                    }
                }
            }
            1 -> {
                val moveSub = owner as EditorDetailMoveSubView
                val xEdit = arg1 as ClearableEditText
                val yEdit = arg2 as ClearableEditText
                // A blank field falls back to the last stored coordinate, so leaving one field
                // empty keeps that axis where it was.
                var x = xEdit.getEditTextString().orEmpty()
                if (x.isEmpty()) {
                    x = moveSub.lastX.toString()
                }
                var y = yEdit.getEditTextString().orEmpty()
                if (y.isEmpty()) {
                    y = moveSub.lastY.toString()
                }
                val pos = moveSub.widgetData.focusData
                pos?.let {
                    // Positions are limited to the range -5000..5000
                    val xf = x.toFloatOrNull()?.coerceIn(-5000.0f, 5000.0f) ?: return@let
                    val yf = y.toFloatOrNull()?.coerceIn(-5000.0f, 5000.0f) ?: return@let
                    it.left = xf
                    it.top = yf
                    moveSub.reset()
                }
                // Runs even when there is no focus data or parsing failed, so the view always
                // redraws.
                moveSub.widgetView.invalidate()
            }
            2 -> {
                val home = owner as HomeActivity
                val item = arg1 as ShortcutItem
                val itemView = arg2 as View
                // The positive button opens an edit dialog whose result goes through
                // FakeShortcutReplaceListener. Any other button only acts when the dialog's check
                // state is set.
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val dialog = AddEditDialog(home, home, home.getAllApps(), item)
                        dialog.itemCallback = FakeShortcutReplaceListener(itemView, home, item)
                        home.dialogManager?.let { it.addDialog(dialog) }
                    }
                    else -> {
                        // The else branch relies on the dialog being an AlertController2; any
                        // other DialogInterface would fail the cast.
                        val alertDialog = dialog as AlertController2
                        if (alertDialog.checked) {
                            // The shortcut becomes an empty command action, and its title and icon
                            // are looked up from that action by ActionResolver.
                            val intent = Intent("com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION")
                                .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                            val title = home.getString(ActionResolver.getTitleRes(intent.action))
                            val icon = Icon.ResourceIcon(home, ActionResolver.getIconRes(intent.action))
                            // The custom fields are cleared so the newly set original intent,
                            // title and icon are the ones shown.
                            item.applicationData = null
                            item.customIntent = null
                            item.originalIntent = intent
                            item.customTitle = null
                            item.originalTitle = title
                            item.originalIcon = icon

                            val v = itemView as IconLabelView
                            v.setIcon(icon.drawable)
                            v.text = title

                            val parent = item.parent
                            // For an item inside a folder, the folder's icon view is found by its
                            // Folder tag on the workspace. The folder is re-attached to the
                            // drawable so the folder icon redraws with the changed item.
                            if (parent is Folder) {
                                var folderView: IconLabelView? = null
                                home.workspaceView?.let {
                                    folderView = it.findViewWithTag<IconLabelView>(parent)
                                }
                                folderView?.let {
                                    val d = it.iconDrawable
                                    if (d is FolderIconDrawable) {
                                        d.attachFolder(parent)
                                        it.invalidate()
                                    }
                                }
                            }
                            // Only the six changed fields are passed to save, matching the
                            // assignments above.
                            LauncherApplication.getInstance().itemDao.save(
                                item,
                                "applicationData",
                                "customIntent",
                                "originalIntent",
                                "customTitle",
                                "originalTitle",
                                "originalIcon"
                            )
                        }
                    }
                }
            }
            3 -> {
                val activity = owner as AppPreferenceListActivity
                val dontShow = arg1 as SwitchCompat
                val dialog = arg2 as AlertController2
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Changes are applied only when the switch is off. The switch state is
                        // stored to the preference for the positive button whether or not changes
                        // ran.
                        if (!dontShow.isChecked) {
                            val workspace = LauncherApplication.getInstance().workspaceView.tag as Workspace
                            ObvaTorApplier(activity, workspace, true).applyChanges()
                        }
                        PrefsKeys.obvaTorResultDialogEnabled.setValue(activity, dontShow.isChecked)
                    }
                }
                // Runs for every button, so any choice closes the dialog.
                DialogUtils.dismissDialog(dialog)
            }
            else -> {
                val item = owner as BadgeSettingsActivity.BadgeItem
                val context = arg1 as Activity
                val linkHolder = arg2 as SectionDialogLinks
                // Marks the badge item enabled before sending the user to the system notification
                // listener settings, then logs the OK click for that section.
                item.updateEnabledOnly(true)
                val channelIds = PullNotification.createdChannelIds
                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                UltTracker.logClickWithDefaults(linkHolder.context, SectionDialogLinks.pageType, linkHolder.sec, UltConst.Slk.OK)
            }
        }
    }
}
