/*
 * A no-argument action that makes the activity update its system bars layout.
 */
package com.quabevik.aqua.launcher.app

internal class HomeActivityUpdateSystemBarsAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.updateSystemBarsLayout()
    }
}
