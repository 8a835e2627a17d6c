/*
 * A callable singleton action; invoking it does nothing.
 */
package com.quabevik.aqua.launcher.app.wallpaper

object ShowDialogConfirmChangeToAppWallpaperAction : () -> Unit {
    override fun invoke() {

    }
}
