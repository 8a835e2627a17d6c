/*
 * Bundles a context, a menu action callback and a PopupWindow created from that same context.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.content.Context
import android.widget.PopupWindow

class IconEditPopup(context: Context, callback : (MenuPopupItemClickAction) -> Unit) {
    @JvmField val context: Context = context
    val callback: (MenuPopupItemClickAction) -> Unit = callback
    @JvmField val popupWindow: PopupWindow = PopupWindow(context)
}
