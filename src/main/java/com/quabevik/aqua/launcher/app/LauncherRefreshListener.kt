/*
 * Updates the launcher's state through the kept LauncherApplication instance on each referral
 * event: start, load, cancel and dismiss.
 */
package com.quabevik.aqua.launcher.app

import app.dorriza.ReferralListener

class LauncherRefreshListener : ReferralListener.EmptyListener() {
    fun refreshLauncherState() {
        LauncherApplication.getKeptInstance().stateUpdater.update()
    }

    override fun onStart() {
        refreshLauncherState()
    }

    override fun onLoad() {
        refreshLauncherState()
    }

    override fun onCancel() {
        refreshLauncherState()
    }

    override fun onDismiss() {
        refreshLauncherState()
    }
}
