/*
 * Supplies a nullable list of nullable folder-chooser rows to callers.
 */
package app.wallpaper.folder

import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow

abstract interface FolderChooserSource {
    abstract fun getFolderRows(): MutableList<FolderChooserRow?>?
}
