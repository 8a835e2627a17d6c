/*
 * Imports the images of a chosen bucket into a new gallery folder under the name the user entered.
 * It logs the OK click, queues one AddNewIconByBucketIdWork on a SequentialWorkExecuter behind a
 * horizontal progress dialog, and leaves the outcome to WallpaperExecuteCallback.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import app.dialog.ProgressDialog
import com.quabevik.aqua.launcher.app.myicon.showcase.AddNewIconByBucketIdWork
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow
import com.quabevik.aqua.launcher.buzzhome.R
import app.fenrevio.icons.ImageUris
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.cache.DialogUtils
import app.cache.SequentialWorkExecuter
import app.quasalio.UltTracker

class BucketNameEnteredAction(private val fragment: GalleryWallpaperFragment,
                              private val context: Context,
                              private val item: FolderChooserRow
) : (String) -> Unit {

    override fun invoke(it: String) {
        val id = item.id
        val progressDialog = ProgressDialog(context)
        progressDialog.style = ProgressDialog.STYLE_HORIZONTAL
        progressDialog.setMessage(fragment.getString(R.string.loading_msg))
        progressDialog.setCanceledOnTouchOutside(false)
        UltTracker.logClickWithDefaults(context, PageType.WALLPAPER, Sec.FOLDER_ADD, Slk.OK)

        // The executer starts before the dialog is shown; cancelling the dialog later cancels the
        // queued work through the listener set below.
        val task = SequentialWorkExecuter()
        task.addWork(AddNewIconByBucketIdWork(context, fragment.getIconManager(), ImageUris.userType, it, id, progressDialog))
        task.workListener = WallpaperExecuteCallback(progressDialog, fragment)
        task.execute()

        progressDialog.setOnCancelListener {
            task.cancel() }

        // The dialog is stored on the fragment only if it was actually shown, so that onStop can
        // cancel it.
        if (DialogUtils.showDialog(progressDialog)) {
            fragment.progressDialog = progressDialog }
    }
}
