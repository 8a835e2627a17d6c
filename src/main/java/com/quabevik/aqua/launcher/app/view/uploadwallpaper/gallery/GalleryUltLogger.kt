/*
 * Sends one click log for a gallery item, tagged with Slk.ITEM and with the fixed page type and
 * section kept in the companion object.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import android.content.Context
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class GalleryUltLogger {

    fun sendItemClickLog(context: Context) {
        UltTracker.logClickWithDefaults(
            context,
            pageType = pageType,
            sec = section,
            slk = Slk.ITEM
        )
    }

    companion object {
        val section = Sec.IMAGE_GALLERY
        val pageType = PageType.SINGLE_IMAGE_THEME_GALLERY
    }
}
