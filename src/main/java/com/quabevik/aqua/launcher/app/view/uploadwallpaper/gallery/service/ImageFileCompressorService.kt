/*
 * Bundles the Glide loader, screen metrics, output-stream factory and CommonUtils2 instance that
 * ChosenBackgroundAddingService uses to write its scaled copy.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service

import com.bumptech.glide.RequestManager
import java.io.File
import java.io.FileOutputStream
import app.support.CommonUtils2

class ImageFileCompressorService(
    val glide: RequestManager,
    val metrics: DisplayMetricsHolder,
    val fileOutputStreamGenerator: (File) -> FileOutputStream = { file -> FileOutputStream(file) },
    val exifSanitizerService: CommonUtils2 = CommonUtils2()
)
