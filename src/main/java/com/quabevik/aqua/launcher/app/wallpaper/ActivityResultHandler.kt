/*
 * Refreshes the wallpaper section after a request result comes back; plain results are ignored.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import app.widget.WidgetResultListener
import android.content.Intent

class ActivityResultHandler(private val wallpaperSection: WallpaperSection): WidgetResultListener {
    override fun onResult(resultCode: Int, data: Intent?) = Unit

    /**
     * The request and result codes are not checked, so a cancelled result also refreshes.
     */
    override fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?) {
        wallpaperSection.refresh2()
    }
}
