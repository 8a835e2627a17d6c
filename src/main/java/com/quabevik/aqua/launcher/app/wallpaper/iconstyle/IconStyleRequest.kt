package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import com.quabevik.aqua.launcher.view.AsyncIconDrawable

/**
 * An AsyncIconDrawable for a style image URI that passes load errors through unchanged, ignores
 * them, and has no default resource.
 */
class IconStyleRequest(sourceUri: String) :
    AsyncIconDrawable(sourceUri, true, null) {
    override fun filterException(e: Throwable): Throwable = e
    override fun onLoadError(e: Throwable) = Unit
    override fun getDefaultResId(): Int = 0
}
