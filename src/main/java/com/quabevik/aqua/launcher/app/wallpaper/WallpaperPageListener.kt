package com.quabevik.aqua.launcher.app.wallpaper

/** The activity hosting [WallpaperFragment], told which wallpaper tab is now shown. */
interface WallpaperPageListener {
    fun onPageSelected(position: Int)
}
