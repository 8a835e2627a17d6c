/*
 * Runs one theme upload by building an uploader over every desktop page of the workspace, passing
 * the files and a widget-picker launcher through, and starting it. isUploading is set to true
 * before the upload starts. The listener's error, success and complete callbacks each set it back
 * to false, so the flag shows whether an upload is in progress.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.upload

import app.widget.ActivityResultRequest
import app.widget.WidgetPicker
import app.widget.WidgetResultListener
import android.annotation.SuppressLint
import android.appwidget.AppWidgetHost
import android.content.Intent
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploader
import com.quabevik.aqua.launcher.app.fenrevio.InitialPublishStatus
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import logging.ErrorLogger
import app.ult.tracking.PublishedThemeInformation
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

class UploadWallpaperHelper {
    val isUploading: AtomicBoolean = AtomicBoolean(false)

    @SuppressLint("InflateParams")
    fun upload(
        view: WorkspaceView,
        files: List<File>,
        callback: (PublishedThemeInformation, URI) -> Unit,
        startForResult: (Intent, Int, WidgetResultListener) -> ActivityResultRequest?
    ) {
        isUploading.set(true)

        // Gives one index per desktop child. With 3 pages the indices are 0, 1, 2 and
        // files.take(3) passes at most the first three files. A shorter list passes through
        // unchanged.
        val pageCount = view.desktopView.childCount
        val uploader: FenrevioUploader = FenrevioUploader(
            view,
            InitialPublishStatus.UNCHECKED,
            IntArray(pageCount) { it },
            LauncherApplication.requireInstance().iconManager,
            files.take(pageCount),
            object : WidgetPicker {
                override fun startWidgetPicker(intent: Intent, requestCode: Int, listener: WidgetResultListener): ActivityResultRequest? {
                    return startForResult.invoke(intent, requestCode, listener)
                }

                // Picker requests that come with a widget host are not launched, and null is
                // returned.
                override fun startWidgetPickerWithHost(host: AppWidgetHost?, hostId: Int, intent: Intent, requestCode: Int, listener: WidgetResultListener): ActivityResultRequest? {
                    return null
                }
            },
            object : FenrevioUploader.UploadListener {
                override fun onError(throwable: Throwable) {
                    ErrorLogger.logException(throwable)
                    reset()
                }

                override fun onSuccess(result: Boolean, theme: PublishedThemeInformation, changelog: URI) {
                    callback.invoke(theme, changelog)
                    reset()
                }

                // Logged as a cancellation, and it still clears the uploading flag.
                override fun onComplete() {
                    ErrorLogger.logMessage("cancelled")
                    reset()
                }
            })
        uploader.upload()
    }

    private fun reset() = isUploading.set(false)
}
