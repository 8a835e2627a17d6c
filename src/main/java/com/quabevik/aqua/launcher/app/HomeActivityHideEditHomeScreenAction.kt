/*
 * A no-argument action that hides the activity's edit home screen, passing false.
 */
package com.quabevik.aqua.launcher.app

internal class HomeActivityHideEditHomeScreenAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.hideEditHomeScreen(false)
    }
}
