/*
 * Deletes local icon images in the background while a progress dialog is shown. It gathers the
 * icon URIs used on the workspace and chooses the images to delete from the children. It then
 * queues one RemoveLocalIconsWork on a SequentialWorkExecuter and runs it. Completion posts an
 * apply event and dismisses the dialog, while errors post the event and show a toast picked by
 * exception type. Without a home activity nothing is done.
 */
@file:JvmName("LocalIconRemover")

package com.quabevik.aqua.launcher.app.iconedit.util

import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import app.dialog.ProgressDialog
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.DialogCancelListener
import com.quabevik.aqua.launcher.app.wallpaper.RemoveLocalIconsWork
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.Workspace
import oneshot.SingleUseValue
import app.fenrevio.icons.IconUtils
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import ui.ToastUtils

fun removeLocalIcons(childItems: List<IconEditItem.IconEditChildItem>, action: MenuPopupItemClickAction) {
    val homeActivity: HomeActivity? =
        LauncherApplication.Companion.requireInstance().homeActivity
    val iconManager = LauncherApplication.Companion.requireInstance().iconManager
    val workspaceView: FrameLayout? =
        LauncherApplication.Companion.requireInstance().workspaceView
    val workspace: Workspace? = workspaceView?.tag as Workspace?
    val usedIconUris = if (workspace == null) ArrayList<String>() else
        IconUtils.collectUsedIcons(workspace, null).map {
            it.iconUriString
        }
    if (homeActivity != null) {
        val viewModel = ViewModelProvider(homeActivity).get(IconStyleViewModel::class.java)
        val progressDialog = ProgressDialog(homeActivity).apply {
            setMessage(R.string.itemicon_progress_delete_icons_bg)
        }
        val workExecuter = SequentialWorkExecuter()
        // REMOVE_ITEM deletes only checked children's images. Any other action deletes every
        // child's image.
        val imageDataList = if (action == MenuPopupItemClickAction.REMOVE_ITEM){
            childItems.filter { it.checked }.map {it.imageData}
        } else {
            childItems.map { it.imageData }
        }
        workExecuter.addWork(
            RemoveLocalIconsWork(
                iconManager,
                usedIconUris,
                imageDataList
            )
        )
        workExecuter.workListener = object : SequentialWorkExecuter.WorkListener {
            override fun onComplete(executeContext: SequentialWorkExecuter.WorkState) {
                viewModel.postApply(SingleUseValue(Unit))
                DialogUtils.dismissDialog(progressDialog)
            }

            override fun onError(e: Throwable) {
                val workspaceView: FrameLayout? =
                    LauncherApplication.Companion.requireInstance().workspaceView
                // When workspaceView is null, nothing in this handler runs, including the event
                // post and the dialog dismissal.
                if (workspaceView != null) {
                    viewModel.mutableApplyEvent.postValue(SingleUseValue(Unit))
                    // Picks the toast by exception type. A referenced icon gives the in-use
                    // message, a failed removal gives the unknown-error message, and any other
                    // throwable gives the user-cancelled message.
                    ToastUtils.showToast(
                        workspaceView,
                        if (e is RemoveLocalIconsWork.RemoveTargetIconHasReferException) R.string.local_icon_remove_using_error_toast else if (e is RemoveLocalIconsWork.RemoveIconFailedException) R.string.itemicon_toast_failed_remove_icons_unknown_error_bg else R.string.itemicon_toast_canceld_remove_icon_user_canceled_bg
                    )
                    DialogUtils.dismissDialog(progressDialog)
                }
            }
        }
        // The cancel listener gets the executor with code 2 and is set before the dialog shows and
        // the work starts, so a cancel at any point during execution reaches it.
        progressDialog.setOnCancelListener(DialogCancelListener(workExecuter, 2))
        DialogUtils.showDialog(progressDialog)
        workExecuter.execute()
    }
}
