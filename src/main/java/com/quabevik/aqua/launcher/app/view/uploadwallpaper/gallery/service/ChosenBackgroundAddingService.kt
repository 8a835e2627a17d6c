/*
 * Adds a picked gallery image as a new theme background, then writes a scaled JPEG copy of it into
 * app storage. The entry is added to ThemeMaterials.holder with its croppedUri already pointing at
 * the target file. onFinished then runs on the main thread, before any file is written. The file
 * is written only when a compressor is given and Glide returns a bitmap.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.service

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials
import com.quabevik.aqua.launcher.model.SingleImage
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source
import theme.storage.WorkingBenchStore

class ChosenBackgroundAddingService(
    private val storageHelper: WorkingBenchStore,
    private val compressor: ImageFileCompressorService?,
    private val filesDir: File,
    private val onFinished: () -> Unit
) {

    suspend operator fun invoke(pair: SingleImage) {

        // Indexes are 1-based and follow the current count: with two backgrounds held, the new one
        // gets 3.
        val index = ThemeMaterials.holder.backgrounds.size + 1

        val uriString = pair.contentUri.toString()
        val bg = ChosenImage(pair.id, uriString,uriString, index)

        // The crop file name is the hash of the source URI string, so picking the same URI again
        // targets the same file.
        val cropId = bg.sourceUri.hashCode()

        val storageDir = File(filesDir, "theme_material/background")
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val cropFile = File(storageDir, cropId.toString())
        bg.croppedUri = Uri.fromFile(cropFile).toString()

        ThemeMaterials.holder.addBackground(bg)
        withContext(Dispatchers.Main) {
            onFinished.invoke()
        }


        compressor?.also { service ->
            val uri = Uri.parse(bg.sourceUri)

            val target =
                service.glide
                    .asBitmap()

            // submit().get() blocks until Glide has decoded the image, and Glide refuses this call
            // on the main thread. invoke does not switch dispatcher itself, so it must run on a
            // background one.
            val bitmap = target.load(uri)
                .submit()
                .get()

            bitmap?.also { img ->
                val resizedImg = if (img.width >= service.metrics.displayMetrics.widthPixels
                    || img.height >= service.metrics.displayMetrics.heightPixels
                ) {
                    // The longer side is scaled to its screen dimension, or the width to the screen's
                    // where the image is shorter than the screen. For example, a 4000x3000
                    // image on a 1080x1920 screen gives ratio 0.27, so the result is 1080x810.
                    val ratio = if (img.width > img.height || img.height < service.metrics.displayMetrics.heightPixels) {
                        service.metrics.displayMetrics.widthPixels.toFloat() / img.width.toFloat()
                    } else {
                        // A portrait image at least as tall as the screen is scaled by height:
                        // 3000x4000 on a 1080x1920 screen gives 0.48, so the result is 1440x1920.
                        service.metrics.displayMetrics.heightPixels.toFloat() / img.height.toFloat()
                    }

                    val matrix = Matrix().apply { postScale(ratio, ratio) }
                    Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)

                } else {
                    img
                }

                val os = service.fileOutputStreamGenerator(cropFile)

                resizedImg.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    os
                )
                os.close()

                service.exifSanitizerService.resetExifAttributes(
                    FileInputStream(cropFile).source().buffer().inputStream()
                )
            }
        }
    }
}
