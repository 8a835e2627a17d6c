/*
 * Pairs each empty-list tab with the layout resource shown for it, and logs a tracking click for
 * the buzzed tab only; calling the method on DOWNLOADED_ICON falls into the empty else branch and
 * logs nothing.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

import android.content.Context
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

enum class EmptyTab(val layoutResId: Int) {

    DOWNLOADED_ICON(R.layout.itemicon_list_empty_download_icon_view),
    BUZZED_ICON(R.layout.itemicon_list_empty_buzzed_icon_view);

    fun sendUltClickedFenrevioBuzz(context: Context) {
        when (this) {
            BUZZED_ICON ->
                UltTracker.logClickWithDefaults(context, PageType.ICON_EDIT, Sec.MY_ICON, Slk.BM_GALLERY)
            else -> {
            }
        }
    }
}
