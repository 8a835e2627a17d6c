package jp.co.weltalin.android.kisekae.appwidget.service

import com.quabevik.aqua.launcher.app.AppDrawerPresenter

/**
 * Wraps the placement call; the default just calls place(), and another lambda can be passed in.
 */
class ItemPlaceInvoker(
        val invokeItemPlace: (AppDrawerPresenter.ItemPlacement) -> Unit = { it.place() }
)
