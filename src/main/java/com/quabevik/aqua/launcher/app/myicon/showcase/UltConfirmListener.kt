/*
 * Callback that logs the outcome of the icon size confirmation: true logs an OK click and false
 * logs a CANCEL click, both under the icon-edit page and its size section.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.iconedit.IconResizeFragment

private class UltConfirmListener(private val fragment: IconResizeFragment) : (Boolean) -> Unit {

    override fun invoke(isSucc: Boolean) {
        // The fragment's context is read when the callback runs and is passed to the tracker as it
        // is.
        val context = fragment.context
        if (isSucc) {
            UltTracker.logClickWithDefaults(context,
                PageType.ICON_EDIT, Sec.SIZE, Slk.OK)
        } else {
            UltTracker.logClickWithDefaults(context,
                PageType.ICON_EDIT, Sec.SIZE, Slk.CANCEL)
        }
    }
}
