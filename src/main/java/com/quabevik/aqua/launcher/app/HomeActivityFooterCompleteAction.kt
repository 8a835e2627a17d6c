/*
 * Leaves the edit home screen on footer completion and returns HomeActivity.ANIMATION_DELAY_MILLIS
 * to the caller.
 */
package com.quabevik.aqua.launcher.app

import android.view.View

internal class HomeActivityFooterCompleteAction(val activity: HomeActivity) : (View) -> Long {
    override fun invoke(view: View): Long {
        activity.hideEditHomeScreen(false)
        return HomeActivity.ANIMATION_DELAY_MILLIS
    }
}
