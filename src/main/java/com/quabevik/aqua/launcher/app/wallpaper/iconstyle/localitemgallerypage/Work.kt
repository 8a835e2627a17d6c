/*
 * Picks the toast message resource for a finished or failed icon-adding task.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.content.ActivityNotFoundException
import com.quabevik.aqua.launcher.buzzhome.R

enum class Work {
    ADD_ICON, ADD_ICON_BY_FOLDER;

    fun selectMessageID(error: Throwable?): Int {
        return when (this) {
            Work.ADD_ICON -> if (error is ActivityNotFoundException) R.string.itemicon_toast_failed_cause_not_found_gallery_app else R.string.itemicon_toast_failed_add_icon_bg
            // For folder work, a null error gives MSG_DEFAULT, a marker rather than a string
            // resource, and any error gives the generic failure message.
            Work.ADD_ICON_BY_FOLDER -> if (error == null) MSG_DEFAULT else R.string.itemicon_toast_failed_add_icon_bg
        }
    }

    companion object {
        const val MSG_DEFAULT: Int = -1
    }
}
