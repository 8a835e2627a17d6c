/*
 * Closes the home activity's drawer, doing nothing when there is no drawer controller.
 */
package com.quabevik.aqua.launcher.app

internal class HomeActivityCloseDrawerListener(val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        if (activity.drawerController == null) {
            return
        }
        activity.drawerController!!.setOpen(false)
    }
}
