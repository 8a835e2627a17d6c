/*
 * Adapts a nullable DrawerLayout to DrawerController, acting on the start-edge drawer; with a null
 * layout each call does nothing and isOpen reports false.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout

class DrawerLayoutController(private val drawerLayout: DrawerLayout?) : DrawerController {
    override fun isOpen(): Boolean {
        return drawerLayout?.let {
            it.isDrawerOpen(START)
        } ?: false
    }

    override fun setOpen(open: Boolean) {
        if (isOpen() == open) return
        if (open) drawerLayout?.openDrawer(START) else drawerLayout?.closeDrawer(START)
    }

    override fun setLocked(locked: Boolean) {
        // Locking keeps the drawer closed rather than locking it open.
        drawerLayout?.setDrawerLockMode(if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
