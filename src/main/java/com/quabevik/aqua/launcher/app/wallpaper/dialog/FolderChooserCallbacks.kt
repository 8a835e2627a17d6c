/*
 * Two hooks, one for dismissing and one for confirming a folder chooser.
 */
package com.quabevik.aqua.launcher.app.wallpaper.dialog

interface FolderChooserCallbacks {
    fun onDismiss()
    fun onConfirm()
}
