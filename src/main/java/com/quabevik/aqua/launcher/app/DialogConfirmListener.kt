/*
 * Dispatches clicks from many unrelated dialogs through one listener class: action picks the
 * branch and target is cast to the object that branch expects, so the two must be paired correctly
 * or a ClassCastException is thrown. Some branches act only on the positive button, others on any
 * button, and several also cast the dialog itself to a specific dialog class.
 */
package com.quabevik.aqua.launcher.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.JsResult
import app.dialog.AlertController2
import app.dialog.confirm.DialogResultViewModel
import com.quabevik.aqua.launcher.app.dialog.RenameDialog
import app.quasalio.UltTracker
import app.workspaceedit.listeners.WorkspaceEditPrefs
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.permission.PermissionActivity
import com.quabevik.aqua.launcher.widget.OneTouchDialTracker
import logging.ErrorLogger
import java.util.Objects
import jp.co.weltalin.android.saloon.service.AssistSearchService
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.ult.UltConst
import com.quabevik.aqua.launcher.app.shrunk.e_2
import oneshot.SingleUseValue

class DialogConfirmListener(val target: Any, val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            // Opens the store page for this package with referrer "launcher_update", on the
            // positive button only.
            0 -> {
                val app = target as LauncherApplication
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    app.openMarketWithReferrer(app.packageName, null, "launcher_update")
                }
            }

            1 -> {
                // Confirms the JavaScript dialog whatever button was pressed.
                val result = target as JsResult
                result.confirm()
            }

            2 -> {
                // Throws NullPointerException if the edit dialog's subscriptions are null, so
                // dismissal never happens in that case.
                Objects.requireNonNull((target as AddEditDialog).subscriptions)
                e_2.safeDismiss(dialog as AlertController2)
            }
            3 -> AllAppsView.handleDialogClick(target as AllAppsView, dialog, which)
            4 -> {
                // Renames the folder on the positive button only, persisting just the "title" and
                // "labelShown" fields through the item DAO.
                val folder = target as Folder
                val renameDialog = dialog as RenameDialog
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    folder.setTitle(renameDialog.labelText.toString())
                    LauncherApplication.getKeptInstance().getItemDao().save(folder, "title", "labelShown")
                }
            }
            5 -> {
                val viewModel = target as DialogResultViewModel
                // Wraps Unit in a SingleUseValue so an observer can consume the OK event once.
                viewModel.okClicked.postValue(SingleUseValue(Unit))
                dialog!!.dismiss()
            }
            6 -> {
                val editView = target as WorkspaceEditView
                val alertDialog = dialog as AlertController2
                // The panel edit is committed for any button; the checkbox only records that the
                // restore dialog was confirmed.
                editView.commitPanelEdit()
                if (alertDialog.checked) {
                    WorkspaceEditPrefs.restoringDialogConfirmed.setValue(editView.context, true)
                }
            }
            7 -> {
                val activity: Activity = target as PermissionActivity
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        // Opens this app's system details settings page so the user can grant
                        // permissions there; a failure to start it is reported instead of
                        // crashing.
                        val intent = Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + activity.packageName)
                        )
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Request code 0 is what the activity receives in its result callback.
                        activity.startActivityForResult(intent, 0)
                    } catch (e: Exception) {
                        ErrorLogger.report(e)
                    }
                } else {
                    // The non-positive button just cancels the dialog; dialog must be non-null.
                    dialog!!.cancel()
                }
            }
            8 -> {
                // Logs a cancel from the delete dialog and then dismisses it.
                val context = target as Context
                OneTouchDialTracker.logDeleteDialog(context, UltConst.Slk.CANCEL)
                dialog!!.dismiss()
            }
            else -> {
                val activity: Activity = target as SearchActivity
                // The fallback branch clears search history through the service's CLEAR action and
                // logs the OK click.
                AssistSearchService.start(activity.applicationContext, "jp.co.weltalin.android.saloon.intent.action.CLEAR", null)
                UltTracker.logClickWithDefaults(activity, UltConst.PageType.YAHOO_SEARCH, UltConst.Sec.S_SG_SCH, UltConst.Slk.CLEAR_SEARCH_HISTORY_OK)
            }
        }
    }

}
