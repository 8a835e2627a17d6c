/*
 * Runs camera capture and image picking for an EditFragment, each behind a runtime permission
 * check. If the permission is missing, it stores the matching PermissionResultCallback on the
 * fragment and asks the fragment to request it. The action then resumes from
 * EditFragment.onRequestPermissionsResult once everything is granted. If the permission is already
 * held, the same action runs at once. Both requests use request code 1 and share the fragment's
 * single callback slot, so a second request made before the first answer replaces the first
 * follow-up.
 */
package com.quabevik.appwidget

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.widget.WidgetPicker
import com.quabevik.appwidget.view.ExternalRequestHost
import java.io.File

class MediaPermissionRequester(
    private val context: Context,
    private val fragment: EditFragment,
) : ExternalRequestHost {

    /**
     * Needs CAMERA. The granted path builds the same callback object and calls it directly, so
     * both paths run identical capture code.
     */
    override fun addCallback(callback: ImageHelper.CropCallback) {
        val permission = android.Manifest.permission.CAMERA
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            fragment.permissionCallback = CameraPermissionCallback(fragment, callback)
            fragment.requestPermissions(arrayOf(permission), 1)
        } else {
            CameraPermissionCallback(fragment, callback).onPermissionGranted()
        }
    }

    override fun requestImage(callback: ImageHelper.CropCallback) {
        // API 33 and above uses READ_MEDIA_IMAGES; older releases use READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            fragment.permissionCallback = StoragePermissionCallback(fragment, callback)
            fragment.requestPermissions(arrayOf(permission), 1)
        } else {
            ImageHelper.pickImage(fragment.activity, fragment.activity as? WidgetPicker, callback)
        }
    }

    private class StoragePermissionCallback(
        private val fragment: EditFragment,
        private val callback: ImageHelper.CropCallback
    ) : EditFragment.PermissionResultCallback {

        override fun onPermissionGranted() {
            ImageHelper.pickImage(fragment.activity, fragment.activity as? WidgetPicker, callback)
        }
    }

    private class CameraPermissionCallback(
        private val fragment: EditFragment,
        private val callback: ImageHelper.CropCallback
    ) : EditFragment.PermissionResultCallback {

        override fun onPermissionGranted() {
            val context = fragment.activity
            val widgetPicker = fragment.activity as? WidgetPicker
            // Capture a photo into a temporary file in the app's external files directory
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // The millisecond timestamp gives each capture its own file name, so an earlier photo
            // is not overwritten.
            val fileName = "tmp_${System.currentTimeMillis()}.jpg"
            val file = File(context!!.getExternalFilesDir(null), fileName)
            // This plain file uri is kept for CropResultHandler, while the camera gets the
            // FileProvider content uri below.
            val uri = Uri.fromFile(file)
            // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the full image to
            // this file, through the content uri the app's FileProvider gives it.
            intent.putExtra("output", FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
            intent.putExtra("return-data", true)
            // The handler receives the file uri so it can read the file after capture.
            widgetPicker!!.startWidgetPicker(intent, 236, CropResultHandler(context, widgetPicker, uri, callback))
        }
    }
}
