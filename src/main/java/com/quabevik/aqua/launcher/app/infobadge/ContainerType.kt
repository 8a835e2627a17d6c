/*
 * Tells which kind of launcher container holds an item. It walks up the item's parents to the
 * nearest Desktop, Dock, AllApps, FavoriteApps or FloatingLauncherApps.
 */
package com.quabevik.aqua.launcher.app.infobadge

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.FavoriteApps
import com.quabevik.aqua.launcher.model.FloatingLauncherApps
import com.quabevik.aqua.launcher.model.ItemContainer

enum class ContainerType {
    DESKTOP, DOCK, ALL_APPS, FAVORITE_APPS, FLOATING_APPS;

    companion object {
        @JvmStatic
        fun getItemContainerType(item: AbsItem): ContainerType? {
            // An item that is itself a container is checked first, so a Dock gives DOCK rather
            // than its parent's type.
            var container: ItemContainer? = if (item is ItemContainer) item else item.parent
            while (container != null) {
                when {
                    container is Desktop -> return DESKTOP
                    container is Dock -> return DOCK
                    container is AllApps -> return ALL_APPS
                    container is FavoriteApps -> return FAVORITE_APPS
                    container is FloatingLauncherApps -> return FLOATING_APPS
                }
                container = container.parent
            }
            // Reached when no ancestor matches, including an item that has no parent.
            return null
        }
    }
}
