/*
 * Ties a SequentialWorkExecuter run to the gallery fragment's progress dialog and list.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import app.dialog.ProgressDialog

/**
 * Closes the progress dialog on both outcomes, then reloads the gallery list.
 */
class WallpaperExecuteCallback(private val executor: ProgressDialog, private val fragment: GalleryWallpaperFragment) : SequentialWorkExecuter.WorkListener {
    override fun onComplete(executeContext: SequentialWorkExecuter.WorkState) {
        DialogUtils.dismissDialog(executor)
        fragment.reload()
    }

    override fun onError(e: Throwable) {
        // On failure the toast is raised first, then the same dismiss-and-reload as on completion
        // follows.
        fragment.showErrorToast(GalleryWallpaperFragment.ERROR_TYPE_LOAD_IMAGES, e)
        DialogUtils.dismissDialog(executor)
        fragment.reload()
    }
}
