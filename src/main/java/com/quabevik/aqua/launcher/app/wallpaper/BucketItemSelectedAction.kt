/*
 * Turns a bucket picked in the folder chooser into a rename dialog prefilled with the bucket's
 * name, so the user names the new gallery folder.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import com.quabevik.aqua.launcher.app.wallpaper.dialog.FolderChooserRow
import com.quabevik.aqua.launcher.buzzhome.R
import app.ui.listeners.RenameDialog
import app.cache.DialogUtils

class BucketItemSelectedAction(private val fragment: GalleryWallpaperFragment,
                               private val context: Context
) : (FolderChooserRow) -> Unit {
    override fun invoke(it: FolderChooserRow) {
        // With a null current name, an unchanged name still goes through; only names of existing
        // gallery folders are refused.
        val okListener = FolderNameListener(context, fragment, null, BucketNameEnteredAction(fragment, context, it))
        val name = it.name
        val renameDialog = RenameDialog(context)
        renameDialog.setTitle(R.string.itemicon_add_enter_folder_name)
        renameDialog.okListener = okListener
        renameDialog.initialText = name
        DialogUtils.showDialog(renameDialog)
    }
}
