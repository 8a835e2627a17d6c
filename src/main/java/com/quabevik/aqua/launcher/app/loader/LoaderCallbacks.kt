/*
 * Receives the loader's results step by step: containers, their items in chunks with progress,
 * folder contents and overall progress.
 */
package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.Desktop
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.dao.ItemDao

interface LoaderCallbacks {
    fun onProgress(progress: Int)
    fun onDockLoaded(dock: Dock, itemDao: ItemDao)
    fun onPanelsLoaded(panels: List<Panel>)
    /**
     * When called from ItemChunk.dispatch, itemsCount carries progressMax, and items may be a list
     * the loader is still adding to.
     */
    fun onDockItemsLoaded(items: List<AbsItem>, progress: Int, itemsCount: Int)
    fun onDesktopLoaded(desktop: Desktop, itemDao: ItemDao)
    fun onWorkspaceLoaded(workspace: Workspace)
    fun onPanelItemsLoaded(panel: Panel, items: List<AbsItem>, progress: Int, itemsCount: Int)
    fun onFolderItemsLoaded(folder: Folder, items: List<AbsItem>, progress: Int, itemsCount: Int)
    fun onDockReady(dock: Dock)
}
