package com.quabevik.aqua.launcher.app.view.appdrawer

import com.quabevik.aqua.launcher.view.PopupLayerView

/**
 * Dismisses the item menu only while it is shown. It assumes a PopupFrame.
 */
private class AllAppsNewViewSetMenuCallbacks4(private val owner: AllAppsNewView) : Function0<Unit> {
    override fun invoke()  {
        owner.menuPopup?.takeIf { it.isShown }?.let { (it as PopupLayerView.PopupFrame).startDismiss() }
    }
}
