package com.quabevik.aqua.launcher.app.wallpaper

import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import app.dialog.ProgressDialog

/**
 * Closes the progress dialog on both outcomes before calling onWorkFinished.
 */
class WallpaperExecuteCallback(private val executor: ProgressDialog, private val fragment: GalleryWallpaperFragment) : SequentialWorkExecuter.WorkListener {
    override fun onSuccess(executeContext: SequentialWorkExecuter.WorkState) {
        DialogUtils.dismissDialog(executor)
        fragment.onWorkFinished()
    }

    override fun onError(e: Throwable) {
        // The error is shown while the dialog is still up, then the dialog closes.
        fragment.showError(102, e)
        DialogUtils.dismissDialog(executor)
        fragment.onWorkFinished()
    }
}
