package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.quabevik.aqua.launcher.view.AsyncIconDrawable
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable
import java.io.File
import java.io.FileInputStream
import logging.ErrorLogger

class IconStyleDrawer(val context: Context) {
    val bounds = Rect()
    val clipBounds = Rect()

    /**
     * Returns null when fileName is null or decoding fails. Errors are reported, not thrown.
     */
    fun loadStyleDrawable(styleId: String?, fileName: String?): Drawable? {
        fileName ?: return null
        var bitmap: Bitmap? = null
        try {
            val dir = IconStyleCache.getStyleDir(context, styleId!!)
            val fis = FileInputStream(File(dir, fileName))
            bitmap = BitmapFactory.decodeStream(fis)
            fis.close()
        } catch (thr: Throwable) {
            ErrorLogger.reportError(thr)
        }
        return bitmap?.let(::ScaledBitmapDrawable)
    }

    /**
     * Loading is switched off during the draw so drawing does not start an async load. The
     * previous flag is restored afterwards.
     */
    fun drawWithoutFlag(canvas: Canvas, drawable: Drawable?, bounds: Rect) {
        drawable ?: return
        var enabled = false
        // Other drawables are drawn unchanged.
        if (drawable is AsyncIconDrawable) {
            enabled = drawable.loadEnabled
            drawable.loadEnabled = false
        }
        drawable.bounds = bounds
        drawable.draw(canvas)
        if (drawable is AsyncIconDrawable) {
            drawable.loadEnabled = enabled
        }
    }

    companion object {
        @JvmField
        var cachedIndex = -1
    }
}
