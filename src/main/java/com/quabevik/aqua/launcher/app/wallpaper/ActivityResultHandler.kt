package com.quabevik.aqua.launcher.app.wallpaper

import app.widget.WidgetResultListener
import android.content.Intent

/**
 * Any picked result refreshes the wallpaper section; a cancel does nothing.
 */
class ActivityResultHandler(private val wallpaperSection: WallpaperSection): WidgetResultListener {
    override fun onCanceled(resultCode: Int, data: Intent?) = Unit

    override fun onResult(requestCode: Int, widgetId: Int, pickedWidgetInfo: Intent?) {
        wallpaperSection.refresh()
    }
}
