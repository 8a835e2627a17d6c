/*
 * Handles the OK of the apply-confirmation dialog and the buttons of the rename dialog. For the
 * apply dialog it starts a background load, copies the downloaded file path and the user's choices
 * into the work's pendingResults, logs the click and conversion, stores a referral time, and only
 * then signals the step's executer. For the rename dialog it writes the new title and label flag
 * into the item, refreshes its icon view, logs the label state and saves the item.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.view.IconLabelView
import app.ui.listeners.RenameDialog
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import java.util.Calendar
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import io.reactivex.schedulers.Schedulers
import app.quasalio.DownloadDialogLog
import app.quasalio.UltTracker
import app.cache.SequentialWorkExecuter.WorkState

/**
 * One listener serves two dialogs, picked by kind. 0 confirms applying a fenrevio, and any other
 * value handles the rename dialog. The untyped slots are cast per kind, so callers must pass
 * matching types in this order.
 */
class ApplyDialogClickListener(
    val state: Any?, val item: Any?, val dialog: Any?,
    val view: View?, val host: Any?, val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * kind is fixed at construction, so each instance only ever takes one branch; the apply branch
     * never reads which, so any button of that dialog runs it.
     */
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val step = state as FenrevioImportController.ReplacingMethodStep
                val context = item as FenrevioInstallContext
                val work = dialog as WorkState
                val applyFull = view as RadioButton?
                val dialogLog = host as DownloadDialogLog

                // Stays -1 when the controller has no id or its id is not a decimal long; the
                // parse failure is logged and the rest of the click still runs.
                var fenrevioId = -1L
                try {
                    val id = step.controller.fenrevioId
                    if (id != null) {
                        fenrevioId = id.toLong()
                    }
                } catch (e: NumberFormatException) {
                    ErrorLogger.log(e)
                }

                // Fire-and-forget: the load runs on an io thread, its result goes to
                // FenrevioEventReporter with the same id, and onClick carries on without waiting
                // for it.
                io.reactivex.internal.operators.maybe.MaybeFromCallable(LazyLoadCallable(context, fenrevioId, 0))
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        MaybeCallbackObserver(
                            FenrevioEventReporter(context, fenrevioId),
                            androidx.room.f_2.e,
                            Functions.EMPTY_ACTION
                        )
                    )

                // When the work has no results map, null is stored as the file path.
                val filePath = work.results?.get("file_path") as String?
                work.pendingResults["file_path"] = filePath
                work.pendingResults["overwrite"] = true

                // A missing radio button counts as unchecked, so isReplacing is then false
                // whatever the restriction allows.
                val applyFullChecked = applyFull != null && applyFull.isChecked
                val isReplacing = step.replacingRestriction.isNotProhibited() && applyFullChecked

                work.pendingResults["set_replacing"] = isReplacing
                work.pendingResults["overwrite_free_copyright"] = step.replacingRestriction.shouldOverwriteFreeCopyright()

                // Both events need a theme id, so nothing is logged here when it is null; the
                // "type" sent is WP_ICON when the full-apply button is checked and ALL otherwise.
                val themeId = step.controller.fenrevioId
                if (themeId != null) {
                    UltTracker.logClickCustom(
                        dialogLog.context, DownloadDialogLog.pageType, dialogLog.sec, UltConst.Slk.OK,
                        hashMapOf(
                            "type" to if (applyFullChecked) UltConst.Slk.WP_ICON.value else UltConst.Slk.ALL.value,
                            "theme_id" to themeId
                        )
                    )
                    // The download that is applied is logged as a conversion of the gallery detail.
                    UltTracker.logViewWithContentType(
                        step.controller.context, UltConst.PageType.GALLERY_DETAIL_CONVERSION, "conv", step.controller.fenrevioId!!
                    )
                }

                // 20:00 on the following day
                LauncherPrefsKeys.switchThemeReferralInvokingTime
                    .setValue(step.controller.context, System.currentTimeMillis().let {
                        // Hour, minute, seconds and milliseconds are reset. Called at 09:30:15 on
                        // the 5th, this stores 20:00:00 on the 6th.
                        val instance = Calendar.getInstance()
                        instance.timeInMillis = it
                        // Calendar.add carries into the next year, so a call on the last day of a
                        // year lands on the first day of the next.
                        instance.add(Calendar.DAY_OF_YEAR, 1)
                        instance[Calendar.HOUR_OF_DAY] = 20
                        instance[Calendar.MINUTE] = 0
                        instance[Calendar.SECOND] = 0
                        instance[Calendar.MILLISECOND] = 0
                        instance.timeInMillis
                    })

                // Kept last so that every pendingResults entry and the referral time are already
                // written when the executer is signalled.
                step.executer.signal()
            }

            else -> {
                val textView = state as View
                val item = item as AbsItem
                val dialog = dialog as RenameDialog
                val viewer = view as WorkspaceView
                val home = host as HomeActivity

                // Only the positive button changes anything; other buttons leave the item and view
                // untouched.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val iconLabelView = textView as IconLabelView
                    val inputText = dialog.inputText.toString()
                    val showTextChecked = dialog.showTextChecked

                    // A shortcut gets a custom title only when it already has a non-null title
                    // that differs from the input; a folder's title is always replaced, even by
                    // the same text.
                    if (item is ShortcutItem) {
                        val title = item.title
                        if (title != null && title != inputText) {
                            item.setCustomTitle(inputText)
                        }
                        item.isLabelShown = showTextChecked
                    } else if (item is Folder) {
                        item.title = inputText
                        item.isLabelShown = showTextChecked
                    }
                    iconLabelView.tag = item
                    // Icons in the dock skip the fullscreen label rule below but are still
                    // refreshed by updateIconView.
                    val inDockView = textView.parent is DockView

                    // Outside the dock the label shows only when the item's flag is on and the
                    // workspace is fullscreen; items that are neither shortcut nor folder count as
                    // flag on.
                    if (!inDockView) {
                        val displayOptions = viewer.displayOptions
                        val labelEnabled: Boolean
                        val tag = iconLabelView.tag
                        if (tag is ShortcutItem) {
                            labelEnabled = tag.isLabelShown
                        } else if (tag is Folder) {
                            labelEnabled = tag.isLabelShown
                        } else {
                            labelEnabled = true
                        }
                        iconLabelView.setLabelEnabled(labelEnabled && displayOptions.fullscreen)
                    }
                    WorkspaceView.updateIconView(home, viewer.displayOptions, iconLabelView, inDockView)

                    // Logs the view's labelEnabled as it stands after updateIconView, not the
                    // dialog's checkbox.
                    UltTracker.logEventKey(
                        home,
                        UltConst.PageType.HOMESCREEN,
                        UltConst.EventName.APP_LABEL,
                        UltConst.Key.APP_LBL,
                        if (iconLabelView.labelEnabled) UltConst.Slk.ON.value else UltConst.Slk.OFF.value
                    )

                    LauncherApplication.HomeSettingsHelper.requireInstance().itemDao.save(item)
                }
            }
        }
    }
}
