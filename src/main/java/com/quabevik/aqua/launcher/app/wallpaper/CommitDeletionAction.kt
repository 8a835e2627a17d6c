/*
 * Runs once the selected images have been deleted: it logs the delete-confirm click with the
 * number of images, clears the deletion selection and shows the deleted-images snackbar.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class CommitDeletionAction(private val fragment: GalleryWallpaperFragment,
                           private val isFolderItem: Boolean,
                           private val size: String) : () -> Unit {
    override fun invoke() {
        // The section is FOLDER for a named folder header and IMG otherwise.
        UltTracker.logClickCustom(fragment.context, PageType.WALLPAPER, if (isFolderItem) Sec.FOLDER else Sec.IMG, Slk.DELETE_FIX,
            hashMapOf(Key.SIZE.value to size))
        fragment.resetSearchHistory()
        fragment.showSnackbar(R.string.message_snackbar_image_deleteed)
    }
}
