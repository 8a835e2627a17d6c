package com.quabevik.aqua.launcher.app

internal class HomeActivitySetupHandlers1(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        // Only recalculates the system bars layout.
        activity.updateSystemBarsLayout()
    }
}
