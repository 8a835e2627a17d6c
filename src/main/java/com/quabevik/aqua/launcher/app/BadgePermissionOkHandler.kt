/*
 * Handles OK on the badge permission dialog: it logs an OK click, then opens BadgeSettingsActivity
 * from the home activity.
 */
package com.quabevik.aqua.launcher.app

import android.content.Intent
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import app.quasalio.UltTracker

class BadgePermissionOkHandler(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        UltTracker.logClickWithDefaults(activity, PageType.BADGE_PERMISSION_DIALOG, Sec.B_P_CLK, Slk.OK)
        // The click is logged before the activity starts, so it is recorded even if starting
        // throws.
        val intent = Intent(activity, BadgeSettingsActivity::class.java)
        activity.startActivity(intent)
    }
}
