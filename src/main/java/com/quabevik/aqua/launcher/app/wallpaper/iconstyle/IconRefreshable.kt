/*
 * Lets IconStyleView.refreshAll reload a registered page's content.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

interface IconRefreshable {
    fun refresh()
}
