/*
 * Logs a click on the cancel button of the badge permission dialog through UltTracker each time it
 * is invoked.
 */
package com.quabevik.aqua.launcher.app

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class BadgePermissionCancelLogger(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        UltTracker.logClickWithDefaults(activity, PageType.BADGE_PERMISSION_DIALOG, Sec.B_P_CLK, Slk.CANCEL)
    }
}
