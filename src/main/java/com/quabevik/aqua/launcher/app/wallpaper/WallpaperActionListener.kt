/*
 * Reports string results and failures per request code, plus plain messages.
 */
package com.quabevik.aqua.launcher.app.wallpaper

interface WallpaperActionListener {
    fun onResult(requestCode: Int, result: String?)
    fun onFailure(requestCode: Int, error: String?)
    fun onMessage(message: String?)
}
