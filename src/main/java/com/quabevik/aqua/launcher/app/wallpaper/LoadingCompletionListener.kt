/*
 * Ends a deletion started by removeFolderItems: both outcomes dismiss the progress dialog and
 * reload the list.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import app.dialog.ProgressDialog
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter

class LoadingCompletionListener(private val progressDialog: ProgressDialog,
                                private val fragment: GalleryWallpaperFragment,
                                private val action: (() -> Unit)?) : SequentialWorkExecuter.WorkListener {
    /**
     * Failures show a toast chosen by exception type and never run the follow-up action.
     */
    override fun onError(error: Throwable?) {
        fragment.showErrorToast(GalleryWallpaperFragment.ERROR_TYPE_REMOVE_ICON, error)

        DialogUtils.dismissDialog(progressDialog)
        fragment.reload()
    }

    override fun onComplete(executeContext: SequentialWorkExecuter.WorkState) {
        DialogUtils.dismissDialog(progressDialog)

        fragment.reload()
        // action is optional; null skips it.
        action?.invoke()
    }
}
