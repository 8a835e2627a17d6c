/*
 * Picks the toast message resource for an icon-adding job's outcome.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.content.ActivityNotFoundException
import com.quabevik.aqua.launcher.buzzhome.R

enum class Work {
    ADD_ICON,
    ADD_ICON_BY_FOLDER,
    ;

    /**
     * ADD_ICON always yields a message, the missing-gallery one for ActivityNotFoundException;
     * ADD_ICON_BY_FOLDER yields MSG_DEFAULT (-1) when throwable is null.
     */
    fun selectMessageID(throwable: Throwable?) = when (this) {
        ADD_ICON -> if (throwable is ActivityNotFoundException) {
            R.string.itemicon_toast_failed_cause_not_found_gallery_app
        } else {
            R.string.itemicon_toast_failed_add_icon_bg
        }

        ADD_ICON_BY_FOLDER -> if (throwable != null) {
            R.string.itemicon_toast_failed_add_icon_bg
        } else {
            MSG_DEFAULT
        }
    }

    companion object {
        const val MSG_DEFAULT = -1
    }
}
