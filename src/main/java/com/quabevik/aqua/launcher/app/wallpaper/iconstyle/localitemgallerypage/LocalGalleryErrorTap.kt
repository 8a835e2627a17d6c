/*
 * Two entries, LocalIcon and UsedIcon, each carrying a title resource id.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

enum class LocalGalleryErrorTap(internal val titleResId: Int) {
    LocalIcon(0),
    UsedIcon(0)
}
