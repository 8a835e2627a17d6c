/*
 * Saves the current home as the previous fenrevio and restores it later. Saving queues two works
 * on one SequentialWorkExecuter: an export of every desktop page, then SavePreviousFenrevioWork,
 * which reads that export's results from the shared WorkState. The outcome goes to a
 * HomeRestoreCallbackApi. Restoring shows a blocking progress dialog and hands a
 * LocalFenrevioLoader in previous mode to a PreviousFenrevioRestorer.
 */
package com.quabevik.aqua.launcher.app.fenrevio.previous

import android.content.Context
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader
import com.quabevik.aqua.launcher.app.fenrevio.works.ExportWorkspaceTask
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.file.FileUtils
import app.dialog.ProgressDialog
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import java.io.File

class PreviousFenrevioController {
    fun exportPreviousFenrevio(context: Context, workspaceView: WorkspaceView, listener: HomeRestoreCallbackApi) {
        val sequentialWorkExecuter = SequentialWorkExecuter()
        workspaceView.desktopView.run {
            // Page ids are just the child indices, so a desktop with 3 pages exports [0, 1, 2].
            val exportPageIds = IntArray(childCount)
            for (i in 0 until childCount) {
                exportPageIds[i] = i
            }

            sequentialWorkExecuter.addWork(ExportWorkspaceTask(
                    context,
                    workspaceView,
                    exportPageIds,
                    emptyList()
            ).apply {
                animateIcons = false
                screenshotScale = 0.5F
                // This is the same directory that SavePreviousFenrevioWork writes to and the error
                // handler deletes.
                uploadDir = File(context.filesDir, "previous_fenrevio")
            })
        }

        // This work is queued after the export task because it reads that task's panelScreenshots,
        // selectedWorkspace and appwidget_configdatats results.
        sequentialWorkExecuter.addWork(SavePreviousFenrevioWork(context, workspaceView))

        sequentialWorkExecuter.workListener = object : SequentialWorkExecuter.WorkListener {
            override fun onError(cancelCause: Throwable) {
                // Partial output is removed so a failed save leaves no incomplete fenrevio behind.
                val previousFenrevioDir = File(context.filesDir, "previous_fenrevio")
                if (previousFenrevioDir.exists()) {
                    FileUtils.deleteFile(previousFenrevioDir)
                }

                listener.onResult(false)
            }

            override fun onComplete(executeContext: SequentialWorkExecuter.WorkState) {
                listener.onResult(true)
            }
        }

        sequentialWorkExecuter.execute()
    }

    fun restoreHome(context: Context, workspaceView: WorkspaceView, callback: (Boolean) -> Unit) {
        // Neither the back key nor an outside touch can close this dialog. This method never
        // dismisses it or calls the callback itself; it leaves both to the
        // PreviousFenrevioRestorer it creates.
        val progressDialog = ProgressDialog(context).also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.setMessage(context.resources.getString(R.string.loading_msg))
        }
        DialogUtils.showDialog(progressDialog)

        val fenrevioLoader = LocalFenrevioLoader(context, null)
        fenrevioLoader.usePrevious = true
        fenrevioLoader.onResult(PreviousFenrevioRestorer(context, workspaceView, fenrevioLoader, this, progressDialog, callback))
    }

    interface HomeRestoreCallbackApi {
        fun onResult(success: Boolean)
    }
}
