/*
 * Runs the action for one of several dialogs when a dialog button is clicked. The `kind` passed to
 * the constructor chooses the action, and `target` is cast to the type that action needs. Kinds 0
 * to 10 each have their own case, and any other value uses the error-dialog case. Kinds 1, 2 and 6
 * act only on `BUTTON_POSITIVE`; the other kinds act on any button. Some cases also cast `dialog`
 * itself, so a `target` or dialog of the wrong type throws `ClassCastException` when the button is
 * clicked.
 */
package com.quabevik.appwidget.view

import app.dialog.AlertController2
import app.dialog.TrackingDialog
import android.content.Context
import android.content.DialogInterface
import android.webkit.JsResult
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsGridColumn
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsRecyclerView
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel
import com.quabevik.aqua.launcher.app.view.appdrawer.VisibilityListAppRecyclerView
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserCallbacks
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.AdvanceCustomizeView
import com.quabevik.common.util.PrefsHelper
import confirm.ConfirmViewModel
import app.ui.listeners.RenameDialog
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.cybevio.sso.ErrorDialogFragment
import oneshot.SingleUseValue
import app.quasalio.UltTracker
import java.lang.ref.WeakReference
import java.util.Objects

// Shared dialog click handler; kind selects which dialog's action runs on target.
class DialogClickListener3(val target: Any, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // Kind 0 asks for an image on every button, including negative or neutral ones.
                val subView: EditorDetailImageSubView = target as EditorDetailImageSubView
                subView.requestImage()
                return
            }
            1 -> {
                val activity: HomeActivity = target as HomeActivity
                // Other buttons leave the lock setting unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The lock preference is written first, then the customize view switches
                    // panel, and only then is the checkbox read.
                    val lockKey: PrefsHelper.BoolKey = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE
                    val enabled: Boolean = true
                    lockKey.setValue(activity, enabled)
                    val customizeView: AdvanceCustomizeView? = activity.advanceCustomizeView
                    if (customizeView != null) {
                        customizeView.selectPanel(1)
                    }
                    // The cast needs the clicked dialog to be an `AlertController2`; the
                    // don't-show notice flag is stored as true only when its checkbox is ticked.
                    if ((dialog as AlertController2).checked) {
                        LauncherPrefsKeys.NoticePrefs.NOTIMSG_DONTSHOW_PREFS_LOCK_SCREEN.setValue(activity, enabled)
                    }
                }
                return
            }
            2 -> {
                val packageName: String = target as String
                // Other buttons close the dialog without opening the app settings for this
                // package.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LauncherApplication.HomeSettingsHelper.requireInstance().openAppSettings(packageName)
                }
                return
            }
            3 -> {
                val panel: FenrevioUploadFormPanel = target as FenrevioUploadFormPanel
                panel.launchHomepackbuzzActivity()
                return
            }
            4 -> {
                val result: JsResult = target as JsResult
                result.confirm()
                return
            }
            5 -> {
                val activity: SettingsMainActivity = target as SettingsMainActivity
                val iconSizeKey: PrefsHelper.BoolKey = LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION
                // The preference is flipped, for example stored true becomes false, and the new
                // value is what gets logged.
                val current: Boolean = iconSizeKey.getValue(activity)
                val enabled: Boolean = !current
                iconSizeKey.setValue(activity, enabled, true)
                activity.sendToggleLog(UltConst.EventName.ADVANCED_SETTING, UltConst.Key.IC_SIZE, enabled)
                // The restart comes last, so the saved value and the log call are issued before
                // the app restarts.
                LauncherApplication.HomeSettingsHelper.requireInstance().restartApp()
                return
            }
            6 -> {
                val folder: Folder = target as Folder
                // `dialog` is cast before `which` is checked, so even a negative click fails
                // unless the dialog is a `RenameDialog`.
                val renameDialog: RenameDialog = dialog as RenameDialog
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The new title is set on the in-memory folder before `save` is called with
                    // the `title` and `labelShown` field names.
                    folder.setTitle(renameDialog.getInputText().toString())
                    LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(folder, "title", "labelShown")
                }
                return
            }
            7 -> {
                val appsView: AllAppsNewView = target as AllAppsNewView
                val gridColumn: AllAppsGridColumn? = appsView.gridColumn
                if (gridColumn != null) {
                    val context: Context = appsView.getContext()
                    val type: UltConst.PageType = UltConst.PageType.APPDRAWER
                    val sec: UltConst.Sec = UltConst.Sec.GRID_SIZE_CHANGE
                    // This `when` is an expression over the enum, so a new `AllAppsGridColumn`
                    // value will not compile until it gets a branch here.
                    val slk: UltConst.Slk = when (gridColumn) {
                        AllAppsGridColumn.FOUR -> UltConst.Slk.FOUR_OK
                        AllAppsGridColumn.FIVE -> UltConst.Slk.FIVE_OK
                        AllAppsGridColumn.SIX -> UltConst.Slk.SIX_OK
                    }
                    UltTracker.logClickWithDefaults(context, type, sec, slk)
                    val companion: AllAppsGridColumn.Companion = AllAppsGridColumn.Companion
                    // Order matters here: log the chosen size, store it, then rebuild the layouts
                    // of the drawer grid and the visibility list.
                    companion.storeSavedColumn(appsView.getContext(), gridColumn)
                    val view: AllAppsRecyclerView? = appsView.allAppsView
                    if (view != null) {
                        view.setupGridLayout()
                        val viewModel: AppDrawerViewModel? = view.viewModel
                        if (viewModel != null) {
                            viewModel.updateTopLaunchedApps()
                        }
                    }
                    val visibilityListView: VisibilityListAppRecyclerView? = appsView.visibilityListView
                    if (visibilityListView != null) {
                        visibilityListView.setupLayoutManager()
                    }
                }
                // Dismissal runs even when `gridColumn` is null, but only for dialogs that are
                // `TrackingDialog` instances.
                val trackingDialog: TrackingDialog? = if (dialog is TrackingDialog) dialog else null
                if (trackingDialog != null) {
                    // This throws `NullPointerException` if `dialogManager` is null, so the dialog
                    // is then not dismissed.
                    Objects.requireNonNull(appsView.dialogManager)
                    com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(trackingDialog)
                }
                return
            }
            8 -> {
                val viewModel: ConfirmViewModel = target as ConfirmViewModel
                // Posts a new wrapped `Unit` to `dismissEvent` on every click, then closes the
                // dialog here as well.
                viewModel.dismissEvent.setValue(SingleUseValue(Unit))
                dialog.dismiss()
                return
            }
            9 -> {
                val fragment: Fragment = target as WallpaperDetailFragment
                // `getActivity()` is null once the fragment is detached; in that case the click
                // does nothing.
                if (fragment.getActivity() != null) {
                    fragment.getActivity()?.finish()
                }
                return
            }
            10 -> {
                val cancelConfirmDialogListener: FolderChooserCallbacks = target as FolderChooserCallbacks
                cancelConfirmDialogListener.onConfirm()
                // `onConfirm` runs before the dialog is cancelled.
                dialog.cancel()
                return
            }
            else -> {
                // Reached for any `kind` outside 0 to 10, including negative values.
                val errorDialog: ErrorDialogFragment = target as ErrorDialogFragment
                val reference: WeakReference<ErrorDialogFragment.ErrorDialogListener> = errorDialog.listener
                // The listener is held weakly and may already be collected; the dialog is
                // dismissed in either case.
                val listener: ErrorDialogFragment.ErrorDialogListener? = reference.get()
                if (listener != null) {
                    listener.onDismissed(errorDialog)
                }
                errorDialog.dismiss()
                return
            }
        }
    }
}
