package com.quabevik.aqua.launcher.app

import infobadge.ResetCallback

/**
 * Refreshes all info badges whenever the reset callback fires.
 */
class ResetListener(val application: LauncherApplication) : ResetCallback {
    override fun onTriggered() {
        application.getInfoBadgeManager().refreshBadges()
    }
}
