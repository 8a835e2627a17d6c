/*
 * Holds an Android Context in a Java-visible field, with the gallery page type exposed as a static
 * constant.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.content.Context
import jp.co.weltalin.android.ult.UltConst

class FenrevioInstallContext(@JvmField val context: Context) {
    companion object {
        @JvmField
        val galleryPageType = UltConst.PageType.GALLERY
    }
}
