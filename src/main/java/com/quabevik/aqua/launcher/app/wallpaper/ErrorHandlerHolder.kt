package com.quabevik.aqua.launcher.app.wallpaper

/**
 * The handler that errors of the wallpaper detail screen go to while it is open; [reset] drops it
 * when the screen closes, so no error reaches a closed screen.
 */
object ErrorHandlerHolder {
    @JvmStatic
    var handler: ((Throwable) -> Unit)? = null

    @JvmStatic
    fun reset() {
        handler = null
    }
}
