/*
 * Each call logs one view of the badge permission dialog page for the given home activity.
 */
package com.quabevik.aqua.launcher.app

import jp.co.weltalin.android.ult.UltConst.PageType
import app.quasalio.UltTracker

class BadgePermissionDialogShownLogger(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        UltTracker.logViewForType(activity, PageType.BADGE_PERMISSION_DIALOG)
    }
}
