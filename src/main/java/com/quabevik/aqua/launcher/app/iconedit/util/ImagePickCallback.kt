/*
 * Relays image pick and crop results to two callbacks, storing the picked image's uri in the given
 * ImageData.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.content.Intent
import app.widget.WidgetResultListener
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.ImageData

class ImagePickCallback(
    val imageData: ImageData,
    val onImageSelected: (ImageData) -> Unit,
    val onCropResult: (Boolean) -> Unit
) : WidgetResultListener {

    /**
     * A null intent reports a failed crop; otherwise only a true result_is_crop_correct extra
     * triggers a callback.
     */
    override fun onResult(requestCode: Int, intent: Intent?) {
        if (intent == null) {
            onCropResult(false)
            return
        }
        intent.getBooleanExtra("result_is_crop_correct", false).let {
            if (it) {
                onCropResult(true)
            }
        }
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val imageUri = intent?.data
        if (imageUri != null) {
            // The thumbnail update runs while imageData still holds its old uri; the new uri is
            // stored afterwards, then onImageSelected receives that same object.
            LauncherApplication.AppRuntime.requireInstance().iconManager.updateThumbnail(
                imageData,
                imageUri.toString()
            )
            imageData.uri = imageUri.toString()

            onImageSelected(imageData)
        } else {
            onCropResult(false)
        }
    }
}
