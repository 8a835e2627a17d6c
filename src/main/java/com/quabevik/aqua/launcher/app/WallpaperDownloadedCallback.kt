/*
 * Runs the wrapped callback on every call, ignoring the bitmap, even a null one, and the
 * callback's result.
 */
package com.quabevik.aqua.launcher.app

import android.graphics.Bitmap

internal class WallpaperDownloadedCallback(private val callback: () -> Any?) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        callback()
    }
}
