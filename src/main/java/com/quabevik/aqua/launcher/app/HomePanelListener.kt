/*
 * Handles app drawer and desktop panel preview callbacks for the home activity. Closing the drawer
 * refreshes the workspace view. A panel click moves the desktop to that page between two
 * refreshes. Uploading panels builds a new uploader, cancels any uploader the activity already
 * holds, stores the new one, shows a progress dialog and runs a workspace export whose result goes
 * to UploadPrepWorkListener.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.fenrevio.UploadPrepWorkListener
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader
import com.quabevik.aqua.launcher.app.fenrevio.InitialPublishStatus
import com.quabevik.aqua.launcher.app.fenrevio.works.ExportWorkspaceTask
import com.quabevik.aqua.launcher.app.view.DesktopPanelsPreview
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerCallback
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerScrollType
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import app.cache.SequentialWorkExecuter
import java.io.File

class HomePanelListener(private val activity: HomeActivity) : AppDrawerCallback, DesktopPanelsPreview.PreviewListener {
    override fun closeDrawer() {
        activity.refreshWorkspaceView()
    }

    override fun setScrollType(scrollType: AppDrawerScrollType) {
    }

    override fun onUploadPanels(panelIds: IntArray) {
        val iconManager = LauncherApplication.getInstance().iconManager
        val workspaceView = activity.workspaceView
        val callback = FenrevioUploadCallback(activity, activity)
        val screenshots = ArrayList<File>()
        val uploader = FenrevioUploader(workspaceView, InitialPublishStatus.PRIVACY, panelIds,
                iconManager, screenshots, null, callback)

        val fenreVioManager = activity.fenreVioManager
        // The previous uploader is flagged cancelled before the activity's reference is replaced,
        // so only the new one stays referenced as active.
        if (fenreVioManager != null) {
            fenreVioManager.cancelled = true
        }
        activity.fenreVioManager = uploader

        val progressDialog = ProgressDialog(uploader.context)
        progressDialog.setMessage(uploader.context.getString(R.string.fenrevio_check_restrict_progress))
        // Touching outside doesn't close the progress dialog while the export runs.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        val taskRunner = SequentialWorkExecuter()
        taskRunner.addWork(ExportWorkspaceTask(uploader.context,
                uploader.workspaceView, uploader.panelIdArray, uploader.panelScreenshots))
        // The uploader and dialog both go to UploadPrepWorkListener, which receives the task's
        // result.
        taskRunner.workListener = UploadPrepWorkListener(uploader, progressDialog)
        taskRunner.execute()
    }

    override fun onPanelClicked(page: Int) {
        activity.refreshWorkspaceViews()

        // The first refresh runs before the page is set and the second one after it.
        activity.workspaceView?.desktopView?.currentPage = page

        activity.refreshWorkspaceView()
    }

    override fun onClose() {
        // The editor footer comes back only while the app drawer is open; otherwise closing the
        // preview does nothing.
        if (activity.isAppDrawerOpen) {
            activity.showEditorFooter(true)
        }
    }
}
