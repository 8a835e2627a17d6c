/*
 * Holds one batch of loaded items for a container, with the loader's progress, and routes it to
 * the matching LoaderCallbacks method.
 */
package com.quabevik.aqua.launcher.app.loader

import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Panel

class ItemChunk(
        val container: AbsItemContainer,
        val items: List<AbsItem>,
        val folders: List<Folder>,
        val progress: Int,
        val progressMax: Int
) {
    /**
     * Routes by the container argument, not the stored field. A container that is neither a Panel
     * nor a Dock gets no call, and folders are never forwarded.
     */
    fun dispatch(container: AbsItemContainer, listener: LoaderCallbacks) {
        if (container is Panel) {
            listener.onPanelItemsLoaded(container, items, progress, progressMax)
        } else {
            if (container is Dock) {
                listener.onDockItemsLoaded(items, progress, progressMax)
            }
        }
    }
}
