package jp.co.weltalin.android.kisekae.appwidget.service

import com.quabevik.aqua.launcher.app.AppDrawerPresenter

/**
 * Wraps the placement call; the default starts the home panel selection for the request
 * (ItemToHomePanelCallback), and another lambda can be passed in.
 */
class ItemPlaceInvoker(
        @JvmField val itemPlaceInvoker: (AppDrawerPresenter.DropRequest) -> Unit = ItemToHomePanelCallback
) {
    fun placeItem(request: AppDrawerPresenter.DropRequest) = itemPlaceInvoker(request)
}
