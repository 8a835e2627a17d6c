package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View

/**
 * Forwards a clicked view to showItemMenu. A null view shows nothing.
 */
private class AllAppsNewViewSetMenuCallbacks3(private val owner: AllAppsNewView) : Function1<View?, Unit> {
    override fun invoke(it: View?)  {
        AllAppsNewView.showItemMenu(owner, it)
    }
}
