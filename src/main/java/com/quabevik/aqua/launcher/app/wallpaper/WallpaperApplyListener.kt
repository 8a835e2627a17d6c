/*
 * Holds the original and selected wallpaper plus callbacks that WallpaperView fills in; hasChanged
 * is true only when a selection exists and differs from the original by equals.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import app.workspaceedit.listeners.ChangeTracker

class WallpaperApplyListener() : ChangeTracker<ListWallpaperApplyModel> {
    var onChangeAction: (() -> Unit)? = null
    var onDisableAction: (() -> Unit)? = null
    var onChangeListener: ((ListWallpaperApplyModel) -> Unit)? = null
    var originalImage: ListWallpaperApplyModel? = null
    var selectedPaths: List<String>? = null
    var selectedImage: ListWallpaperApplyModel? = null
    override fun setOnChange(action: () -> Unit) {
        onChangeAction = action
    }

    // Nothing selected counts as unchanged
    override fun hasChanged(): Boolean {
        return !(selectedImage?.equals(originalImage) ?: true)
    }

}
