/*
 * Handles the outcome of cropping one wallpaper image. onResult only logs a cancel click.
 * onRequestResult acts only when the returned intent carries a URI: it logs an OK click, points
 * the icon manager's thumbnail for the image at the cropped URI, looks the image up by its
 * original URI, rewrites that record's uri and passes it to the owning item's onImageSelected.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Intent
import android.view.View
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.ImageData
import java.io.IOException
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger
import app.quasalio.UltTracker
import app.widget.WidgetResultListener

class ImageCropResultListener(private val view: View, private val data: ImageData, private val callback: AppliedWallpaperItem) : WidgetResultListener {
    override fun onResult(requestCode: Int, intent: Intent?) {
        UltTracker.logClickWithDefaults(
            view.context, UltConst.PageType.WALLPAPER, UltConst.Sec.IMG_CUT, UltConst.Slk.CANCEL
        )
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        intent?.data?.let {
            UltTracker.logClickWithDefaults(
                view.context, UltConst.PageType.WALLPAPER, UltConst.Sec.IMG_CUT, UltConst.Slk.OK
            )
            try {
                LauncherApplication.AppRuntime.requireInstance().iconManager.updateThumbnail(data, it.toString())
                // If no record matches the original URI, the selection callback is skipped.
                val imageData = LauncherApplication.AppRuntime.requireInstance().iconManager.findImageByUri(data.uri)
                    ?: return
                imageData.uri = it.toString()
                callback.onImageSelected.invoke(imageData, callback)
            } catch (e: IOException) {
                ErrorLogger.log(e)
            }
        }
    }

}
