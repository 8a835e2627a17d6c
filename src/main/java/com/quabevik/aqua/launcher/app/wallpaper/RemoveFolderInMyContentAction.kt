package com.quabevik.aqua.launcher.app.wallpaper

/**
 * Follow-up passed by RemoveFolderAction; invoking it has no effect.
 */
class RemoveFolderInMyContentAction : () -> Unit {
    override fun invoke() {
    }
}
