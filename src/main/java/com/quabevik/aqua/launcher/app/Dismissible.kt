package com.quabevik.aqua.launcher.app

/**
 * canDismiss() reports whether dismiss() should be called now.
 */
interface Dismissible {
    fun canDismiss(): Boolean
    fun dismiss()
}
