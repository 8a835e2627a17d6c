/*
 * Finishes restoring a saved fenrevio after an earlier work run reports back to this WorkListener.
 * On success it reads that run's results, sets up a FenrevioMerger from them, then runs the
 * merger, the id restore and the settings update in that order on a second SequentialWorkExecuter.
 * Every error or completion path ends in finishRestore, which deletes the backup directory,
 * dismisses the progress dialog and passes the outcome to onFinished.
 */
package com.quabevik.aqua.launcher.app.fenrevio.previous

import android.content.Context
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import app.cache.SequentialWorkExecuter.WorkListener
import app.cache.SequentialWorkExecuter.WorkState
import app.dialog.ProgressDialog
import logging.ErrorLogger
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader
import com.quabevik.aqua.launcher.app.fenrevio.SettingValueUpdater
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioMerger
import com.quabevik.aqua.launcher.app.fenrevio.works.RestorePreviousFenrevioIdWork
import com.quabevik.aqua.launcher.app.AppSettingsState
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.FakePackageData
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.common.util.file.FileUtils
import java.io.File

class PreviousFenrevioRestorer(
    val context: Context,
    val workspaceView: WorkspaceView,
    val fenrevio: LocalFenrevioLoader,
    val state: PreviousFenrevioController,
    val session: ProgressDialog,
    val onFinished: (Boolean) -> Unit
) : WorkListener {

    /**
     * A failure in the earlier run still deletes the backup and closes the dialog, and it reports
     * false.
     */
    override fun onError(cancelCause: Throwable) {
        ErrorLogger.logError(cancelCause)
        finishRestore(false)
    }

    override fun onComplete(executeContext: WorkState) {
        // Merges the saved workspace back into the current one, then restores the fenrevio id and settings
        val merger = FenrevioMerger(
            context,
            LauncherApplication.AppRuntime.instance().iconManager,
            false
        )
        merger.appWidgetHost = workspaceView.appWidgetHost
        // The current workspace comes from the view's tag, so a tag that is not a Workspace makes
        // this cast throw.
        merger.currentWorkspace = workspaceView.tag as Workspace
        // This non-null cast throws if results is null or has no "workspace" entry. The optional
        // entries below are cast to nullable types instead.
        val workspace = executeContext.results?.get("workspace") as Workspace
        merger.targetWorkspace = workspace
        merger.targetWorkspaceView = workspaceView

        merger.workspaceView = workspaceView
        val iterable: Iterable<AbsItem> = workspace.desktop.children(AbsItem::class.java)
        // The merger gets every AbsItem child of the saved desktop as a list, together with the
        // saved dock.
        merger.snapshotItems(iterable.asSequence().toList(), workspace.dock)

        merger.workspaceId = fenrevio.fenrevioId
        // filterIsInstance drops any element that is not FakePackageData, and a missing entry
        // leaves fakePackages null.
        merger.fakePackages = (executeContext.results?.get("new_fake_package_data") as List<*>?)
            ?.filterIsInstance<FakePackageData>()
        merger.excludedPackageNames = (executeContext.results?.get("system_app_package_names") as Set<*>?)
            ?.filterIsInstance<String>()
        merger.viewRefresher = executeContext.results?.get("workspace_display_options") as AppSettingsState?
        val hasFreeProhibitedItems = executeContext.results?.get("has_free_prohibited_items") as Boolean

        // The works run in order, so the id restore still finds previous_fenrevio/fenrevio_id,
        // because finishRestore deletes that directory only after this run ends.
        SequentialWorkExecuter().apply {
            addWork(merger)
            addWork(RestorePreviousFenrevioIdWork(context))
            addWork(SettingValueUpdater(context, hasFreeProhibitedItems))
            workListener = object : WorkListener {
                override fun onError(cancelCause: Throwable) {
                    ErrorLogger.logError(cancelCause)
                    finishRestore(false)
                }

                override fun onComplete(executeContext: WorkState) {
                    finishRestore(true)
                }
            }
        }.execute()
    }

    // Removes the backup of the previous fenrevio, closes the dialog and reports the result
    fun finishRestore(succeeded: Boolean) {
        val backupFenrevio = File(context.getFilesDir(), "previous_fenrevio")
        if (backupFenrevio.exists()) {
            FileUtils.deleteFile(backupFenrevio)
        }

        DialogUtils.dismissDialog(session)
        onFinished.invoke(succeeded)
    }
}
