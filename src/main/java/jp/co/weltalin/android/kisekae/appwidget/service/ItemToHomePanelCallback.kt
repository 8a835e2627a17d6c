/*
 * Starts home-screen panel selection for a drop request through the home activity's desktop panel
 * controller, using the shared home click listener. It does nothing while either the home activity
 * or its controller is null.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import com.quabevik.aqua.launcher.app.AppDrawerPresenter
import com.quabevik.aqua.launcher.app.HomeClickListener
import com.quabevik.aqua.launcher.app.HomeTask
import com.quabevik.aqua.launcher.app.LauncherApplication

object ItemToHomePanelCallback : (AppDrawerPresenter.DropRequest) -> Unit {

    override fun invoke(state: AppDrawerPresenter.DropRequest) {
        val home = LauncherApplication.HomeSettingsHelper.requireInstance().homeActivity ?: return
        val panelController = home.desktopPanelController ?: return
        panelController.startPanelSelection(state, HomeClickListener.INSTANCE, HomeTask(home, 0))
    }
}
