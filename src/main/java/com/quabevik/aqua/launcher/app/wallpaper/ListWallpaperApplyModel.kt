package com.quabevik.aqua.launcher.app.wallpaper

/**
 * The wallpapers chosen for the desktop's panels: item n is the background of panel n (null
 * leaves that panel as it is). Two models are equal when their items are, which is how
 * WallpaperApplyListener tells a changed selection.
 */
data class ListWallpaperApplyModel(val items: List<IconKey?>)
