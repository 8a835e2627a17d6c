/*
 * Limits removal by DefaultFileStorageTimPolicy to one icon style's directory.
 * onPrepareRemoveFiles sets stylePath, and after that isRemovableFile accepts only that exact
 * absolute path. With no stylePath set, the base policy decides.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.text.TextUtils
import com.quabevik.common.util.file.DefaultFileStorageTimPolicy
import java.io.File
import app.fenrevio.icons.IconUtils

class IconStyleFileStoragePolicy(val context: Context, val styleId: String) : DefaultFileStorageTimPolicy() {

    var stylePath: String? = null

    override fun isRemovableFile(file: File) =
        if (!TextUtils.isEmpty(stylePath)) {
            file.absolutePath == stylePath
        } else {
            super.isRemovableFile(file)
        }

    override fun onPrepareRemoveFiles() {
        when {
            // An empty styleId leaves stylePath null, so removal falls back to the base rule.
            TextUtils.isEmpty(styleId) -> return
        }

        stylePath = IconStyleCache
            .getStyleDir(context, IconUtils.getIconStyleName(styleId)!!)
            .absolutePath
    }
}
