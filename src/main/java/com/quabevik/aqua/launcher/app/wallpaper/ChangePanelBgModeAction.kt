/*
 * A callable singleton action; invoking it has no effect.
 */
package com.quabevik.aqua.launcher.app.wallpaper

object ChangePanelBgModeAction : () -> Unit {
    override fun invoke() {

    }
}
