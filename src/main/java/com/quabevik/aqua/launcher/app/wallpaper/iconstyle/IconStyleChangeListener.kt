/*
 * Dialog button callback; IconStyleView's implementation ignores all four arguments and runs its
 * cancel callback.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

interface IconStyleChangeListener {

    fun onStyleChanged(
        notifyChanged: Boolean,
        isDefault: Boolean,
        notifyDefault: Boolean,
        onComplete: (() -> Unit)?
    )
}
