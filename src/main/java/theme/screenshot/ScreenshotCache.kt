/*
 * Keeps JPEG screenshots of views under baseDir/theme_material/screenshots, one file per position
 * named like "3.jpg". It also keeps an in-memory map from position to file, which getScreenshots
 * returns in position order. captureView fills the directory and the map; clearCache empties both.
 */
package theme.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.IOException
import java.util.Objects
import kotlinx.coroutines.c0_2
import logging.ErrorLogger

object ScreenshotCache {

    /**
     * Holds only captures that were actually written; a repeat capture at the same position
     * replaces the entry.
     */
    private val screenshots = mutableMapOf<Int, File>()

    private val lock = c0_2()

    @JvmStatic
    fun clearCache(baseDir: File) {
        screenshots.clear()
        try {
            getScreenshotDir(baseDir).deleteRecursively()
        } catch (e: IOException) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Sorting by key orders files by position, e.g. captures at 5, 0 and 2 return 0.jpg, 2.jpg and
     * 5.jpg.
     */
    @JvmStatic
    fun getScreenshots(): List<File> =
            screenshots.toSortedMap().values.toList()

    @JvmStatic
    fun getScreenshotDir(baseDir: File): File =
        File(baseDir, "theme_material/screenshots").also { screenshotDir ->
            if (!screenshotDir.exists()) {
                try {
                    screenshotDir.mkdirs()
                } catch (e: IOException) {
                    ErrorLogger.log(e)
                }
            }
        }

    @JvmStatic
    fun captureView(position: Int, view: View, baseDir: File) {
        // The file is created before the size check, so an unmeasured view leaves an empty file on
        // disk that the map does not list.
        File(getScreenshotDir(baseDir), "$position.jpg").also { file ->
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    ErrorLogger.log(e)
                }
            }

            Objects.requireNonNull(lock)
            run {
                // A view that has not been measured yet cannot be drawn.
                if (view.measuredWidth == 0 || view.measuredHeight == 0) {
                    null
                } else {
                    // A full-size ARGB_8888 bitmap, written at JPEG quality 100 over the existing
                    // file.
                    val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    view.invalidate()
                    view.draw(canvas)
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                    file
                }
            }?.let { screenshots[position] = it }
        }
    }
}
