/*
 * Equality and hash both use the index together with the icon; a null icon contributes 0 to the
 * hash.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.model.Icon

class IconKey(private val index: Int, val icon: Icon?) {

    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is IconKey) {
            false
        } else index == other.index && icon == other.icon
    }

    override fun hashCode(): Int {
        val result = index
        return 31 * result + icon.hashCode()
    }
}
