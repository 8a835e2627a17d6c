/*
 * Mirrors app badge events from InfoBadgeManager into the launcher's container badge registry, but
 * only while the home activity exists and is not destroyed. An update with no data bundle changes
 * nothing, and a removal is written as a zero count with no dot.
 */
package com.quabevik.aqua.launcher.app

import android.content.ComponentName
import android.os.Bundle
import app.infobadge.InfoBadgeManager

class BadgeUpdateListener(val application: LauncherApplication) : InfoBadgeManager.BadgeUpdateListener {
    override fun onBadgeUpdated(id: String, cmpName: ComponentName, data: Bundle?) {
        val activity = application.homeActivity
        if (activity != null && !activity.isDestroyed) {
            val registry = application.containerBadgeRegistry
            // The count defaults to whatever getInt returns for a missing key, while the dot flag
            // falls back to false explicitly.
            data?.also { theData -> registry.updateBadge(cmpName, theData.getInt("count"), theData.getBoolean("badge_dot", false)) }
        }
    }

    override fun onBadgeRemoved(id: String, cmpName: ComponentName) {
        val activity = application.homeActivity
        if (activity != null && !activity.isDestroyed) {
            application.containerBadgeRegistry.updateBadge(cmpName, 0, false)
        }
    }
}
