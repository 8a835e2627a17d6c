/*
 * Lets callers query, open, close and lock a drawer.
 */
package com.quabevik.aqua.launcher.app.wallpaper

interface DrawerController {
    fun isOpen(): Boolean

    fun setOpen(open: Boolean)

    fun setLocked(locked: Boolean)
}
