/*
 * Records a home-screen page view in UltTracker after first clearing any sender stored for the
 * HOMESCREEN page type.
 */
package com.quabevik.aqua.launcher.app

import jp.co.weltalin.android.ult.UltConst.PageType
import app.quasalio.UltTracker

internal class HomeActivityLogHomeScreenView(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        val type = PageType.HOMESCREEN
        UltTracker.clearSender(type)
        UltTracker.logViewForType(activity, type)
    }
}
