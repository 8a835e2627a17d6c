/*
 * Pairs a Context with fixed page-type and section constants, exposed as static fields for Java
 * callers.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import jp.co.weltalin.android.ult.UltConst

class FenrevioTracker(@JvmField val context: Context) {
    companion object {
        @JvmField
        val pageType = UltConst.PageType.FENREVIO_UPLOAD
        @JvmField
        val section = UltConst.Sec.ATTN_DIALOG
    }
}
