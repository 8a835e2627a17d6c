/*
 * Saves the tutorial's edited icon layout to the item database. For each desktop panel, it removes
 * the old shortcut and folder children from the model and the DAO. It then adds and saves the
 * shortcut and folder items tagged on the child views of the matching panel view. After every
 * panel is done, the callback runs on the main dispatcher, while the DAO calls run on whatever
 * dispatcher called saveIcons.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import androidx.core.view.children
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.ItemContainer
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TutorialUpdateIconToDbService {
    suspend fun saveIcons(
        listDesktopItems: List<AbsItem>,
        desktopView: DesktopView,
        callback: () -> Unit
    ) {
        // A non-Panel item or a missing panel view skips only that entry; the remaining
        // panels and the callback still run.
        listDesktopItems.forEachIndexed { index, desktop ->
            val panel = desktop as? Panel ?: return@forEachIndexed
            // Panel views are looked up by list index, so the item list must be in the same order
            // as the desktop view's pages.
            val panelView = desktopView.getPanelViewAt(index) ?: return@forEachIndexed

            // delete old icons
            val oldChildItemList = panel.children<AbsItem>().filter { it is ShortcutItem || it is Folder }
            oldChildItemList.forEach { item ->
                panel.removeChild(item)
                LauncherApplication.AppRuntime.requireInstance().itemDao.delete(item)
            }

            // Only view tags with no parent are used, so an item already held by some container is
            // not added or saved again.
            val newChildItemList = panelView.children
                .filter { it.tag is ShortcutItem || it.tag is Folder }
                .mapNotNull { view ->
                    (view.tag as? AbsItem)?.takeIf { it.parent == null }
                }
                .toList()

            newChildItemList.forEach { item ->
                item.isViewOnly = false
                panel.addChild(item)
                val itemDao = LauncherApplication.AppRuntime.requireInstance().itemDao
                itemDao.save(item)
                // A folder's own children are saved one by one after the folder itself.
                if (item is ItemContainer) {
                    item.children<AbsItem>().forEach {
                        it.id = -1L
                        itemDao.save(it)
                    }
                }
            }
        }
        // If any step above throws, the callback never runs.
        withContext(Dispatchers.Main) { callback.invoke() }
    }
}
