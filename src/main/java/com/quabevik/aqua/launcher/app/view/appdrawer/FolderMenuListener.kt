/*
 * Handles choices from a folder's balloon menu: rename opens the rename dialog for the selected
 * folder, and unfold dissolves it. Unfold first updates the adapter, marking the folder's children
 * for a fade animation and splicing them in where the folder sat. It then passes the folder to the
 * view model's dissolveFolder.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import app.popup.BalloonPopupMenu
import com.quabevik.aqua.launcher.model.AbsItem

class FolderMenuListener(private val recyclerView: DropDragAppRecyclerView) : BalloonPopupMenu.ItemSelectListener {
    override fun onShow() {}
    override fun onDismissing(animated: Boolean) {}
    override fun onDismissStart() {}
    override fun onDismiss() {}

    override fun onSelect(id: Any) {
        when(id as? MenuItem) {
            MenuItem.RENAME -> recyclerView.selectedFolder?.let { recyclerView.showRenameFolderDialog(it) }
            MenuItem.UNFOLD -> {
                val folder = recyclerView.selectedFolder?: return
                val adapter = recyclerView.appAdapter
                if (adapter != null) {
                    adapter.pendingFadeItems.clear()
                    adapter.pendingFadeItems.addAll(folder.allChild)
                    // The count starts at the number of children to fade, e.g. 3 for a folder of
                    // three apps.
                    adapter.animationCount = adapter.pendingFadeItems.size
                    adapter.folders.add(folder)

                    // replace the folder with its children, keeping the other items in place
                    val newItems = ArrayList<AbsItem>()
                    for (i in adapter.items) {
                        // Items are matched by id, so every item sharing the folder's id is
                        // replaced by the children.
                        if (i.id == folder.id) {
                            newItems.addAll(folder.allChild)
                        } else{
                            newItems.add(i)
                        }
                    }
                    adapter.resetRemovedPosition()
                    adapter.setItems(newItems)
                }
                val viewModel = recyclerView.viewModel ?: return
                viewModel.dissolveFolder(recyclerView.context, folder, false)
            }
            else -> {}
        }
    }
}
