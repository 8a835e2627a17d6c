package com.quabevik.aqua.launcher.app.wallpaper

interface WallpaperSection {
    /**
     * The MutableList type lets callers add or remove applied paths.
     */
    fun getAppliedImages(): MutableList<String>
    fun refresh2()
}
