/*
 * Imports a list of image URIs through the icon manager on a background scope, while a horizontal
 * progress dialog counts finished imports, then dismisses the dialog and calls onComplete on the
 * main dispatcher. Cancelling the dialog passes the scope to ImageLoaderCancelListener.
 */
package com.quabevik.aqua.launcher.app.wallpaper.service

import android.content.Context
import android.net.Uri
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.ImageUris
import java.io.IOException
import app.cache.DialogUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger

class MultipleImageLoaderService @JvmOverloads constructor(
    val context: Context,
    val onComplete: () -> Unit,
    val onError: (Exception) -> Unit,
    val iconManager: IconManager = LauncherApplication.requireInstance().iconManager,
    val progressDialogFactory: (Context) -> ProgressDialog = { ProgressDialog(it) },
    val imageType: String = ImageUris.userType,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    var currentDialog: ProgressDialog? = null

    // A null list gives the dialog a max of 0, and the dialog is dismissed with onComplete at
    // once.
    fun downloadImages(albumImages: List<String>?, dir: String?) {
        val dialog = progressDialogFactory(context).apply {
            style = ProgressDialog.STYLE_HORIZONTAL
            setMessage(R.string.loading_msg)
            setCanceledOnTouchOutside(false)
            setMax(albumImages?.size ?: 0)
        }

        val coroutineScope = CoroutineScope(ioDispatcher)
        dialog.setOnCancelListener(ImageLoaderCancelListener(coroutineScope, dialog, this))

        DialogUtils.showDialog(dialog)

        coroutineScope.launch {
            // Every import is started as its own async job before any is awaited, so imports run
            // at the same time; URIs reached after the scope is cancelled start no job.
            albumImages?.mapNotNull { imageUri ->
                if (!coroutineScope.isActive)
                    return@mapNotNull null

                async(ioDispatcher) {
                    try {
                        iconManager.importImage(imageType, Uri.parse(imageUri), dir)
                    } catch (e: IOException) {
                        ErrorLogger.log(e)
                        // A failed import is logged and skipped, so it never advances the progress
                        // count.
                        return@async null
                    }

                    withContext(mainDispatcher) {
                        // Progress goes up by one on the main dispatcher, based on the bar's
                        // current progress when there is a bar: for example, 3 becomes 4.
                        dialog.setProgressValue((dialog.progressBar?.progress ?: dialog.progressValue) + 1)
                    }
                    imageUri
                }
            }?.forEach { deferred ->
                // Once the scope is cancelled, remaining downloads are no longer awaited
                if (!coroutineScope.isActive)
                    return@forEach
                deferred.await()
            }

            withContext(mainDispatcher) {
                DialogUtils.dismissDialog(dialog)
                onComplete()
            }
        }

        // Holds the dialog from the latest call.
        currentDialog = dialog
    }
}
