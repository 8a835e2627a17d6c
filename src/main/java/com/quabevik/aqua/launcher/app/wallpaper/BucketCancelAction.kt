/*
 * Runs when the folder chooser closes without a chosen bucket: it shows the fragment's no-bucket
 * message and logs a cancel click for the wallpaper folder-add section.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import android.content.Context
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class BucketCancelAction(private val fragment: GalleryWallpaperFragment,
                         private val context: Context
) : () -> Unit {
    override fun invoke() {
        fragment.showSnackbar(R.string.itemicon_select_no_bucket)
        UltTracker.logClickWithDefaults(context, PageType.WALLPAPER, Sec.FOLDER_ADD, Slk.CANCEL)
    }
}
