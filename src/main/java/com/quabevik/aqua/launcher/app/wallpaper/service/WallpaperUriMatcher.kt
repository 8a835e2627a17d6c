package com.quabevik.aqua.launcher.app.wallpaper.service

import android.net.Uri
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel

/** Tells whether any panel of the desktop uses the given uri as its background image. */
internal class WallpaperUriMatcher constructor(private val desktopView: DesktopView?) : (Uri?) -> Boolean {
    override fun invoke(uri: Uri?): Boolean {
        // A missing view or a tag that is not a Desktop counts as no match.
        val container = desktopView?.tag as? Desktop ?: return false
        container.children(Panel::class.java)?.forEach {
            val icon = it.background as? Icon.MyIcon
            // A null uri also matches any panel whose background is not a MyIcon.
            if (uri == icon?.uri) return true
        }
        return false
    }
}
