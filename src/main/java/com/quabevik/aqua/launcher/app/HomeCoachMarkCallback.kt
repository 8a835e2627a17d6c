package com.quabevik.aqua.launcher.app

import androidx.fragment.app.DialogFragment
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPopupFactory

/**
 * What the home screen's coach marks (CoachMarkController, made in HomeActivity) ask of the home:
 * its menu, app drawer, panel previews and add screens, and whether it is in front and loaded.
 * While a coach mark shows, the home's own gestures are off.
 */
class HomeCoachMarkCallback(private val activity: HomeActivity) : CoachMarkPopupFactory.CoachMarkCallback {

    override fun requestShowHomeMenu() = activity.showHomeMenu()

    override fun requestShowAppDrawer() = activity.openAppDrawer()

    /** This version's drawer has no tutorial snack bar; the drawer stays open as the coach mark left it. */
    override fun requestShowAppDrawerSnackBar() = Unit

    /** The home menu's "add apps and widgets" screen. */
    override fun requestShowAddApps() = HomeTask(activity, 0).run()

    override fun requestHideHomeMenu() {
        (activity.supportFragmentManager.findFragmentByTag("home_menu") as? DialogFragment)?.dismissAllowingStateLoss()
    }

    override fun requestHideAppDrawer() {
        if (activity.isAppDrawerOpen) activity.appDrawerRootView?.hideAppDrawer(true)
    }

    override fun requestHideAll(immediately: Boolean) {
        requestHideHomeMenu()
        if (activity.isAppDrawerOpen) activity.appDrawerRootView?.hideAppDrawer(!immediately)
        activity.workspaceView?.hideDesktopPanelsPreview()
    }

    override fun requestShowFloatingGuide() = activity.addFloatingIcon()

    override fun requestShowDesktopPanelsPreview() {
        activity.workspaceView?.showDesktopPanelsPreview()
    }

    override fun isAppDrawerShowing(): Boolean = activity.isAppDrawerOpen

    override fun isHomeScreenShowing(): Boolean = activity.isHomeIdle

    override fun isInitialLoadingCompleted(): Boolean = activity.hasWorkspace

    override fun onShow() {
        activity.workspaceView?.setEnableGestureDetection(false)
    }

    override fun onDismiss() {
        activity.workspaceView?.setEnableGestureDetection(true)
    }
}
