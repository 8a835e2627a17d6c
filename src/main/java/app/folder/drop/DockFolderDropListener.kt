package app.folder.drop

import android.view.View
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.CellItem
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.Dock
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.dao.ItemDao

// Bit 0 of flags takes the dock view from the current workspace; otherwise the passed dock view is used.
class DockFolderDropListener(
    dock: DockView?,
    val itemDao: ItemDao,
    flags: Int
) : FolderDropListener {

    /**
     * Resolved once at construction. With bit 0 clear this is the passed dock view; when that is
     * null, every view step below is skipped and only the model and DAO are updated.
     */
    val dock: DockView? = if ((flags and 1) != 0) {
        LauncherApplication.AppRuntime.requireInstance().getWorkspaceView()?.getDockView()
    } else {
        dock
    }

    // Replaces a folder left with at most one child by that child, or removes the folder when empty.
    override fun dropFolder(inputFolder: Folder, inputInt1: Int, inputInt2: Int) {
        val folder = inputFolder
        // A folder with a custom icon or more than one child is left as it is.
        if (folder.hasCustomIcon() || folder.getChildCount() > 1) {
            return
        }
        val cellX = folder.getCellRect().getCellX()
        val cellY = folder.getCellRect().getCellY()
        val folderView = dock?.findViewWithTag<View>(folder)
        if (folder.getChildCount() == 0) {
            dock?.removeView(folderView)
            itemDao.delete(folder)
        } else {
            val child = folder.getChildAt(0)
            val view = LauncherApplication.AppRuntime.requireInstance().getWorkspaceView()
                ?.getDockView()?.createItemView(child)
            if (view == null) {
                return
            }
            // Without a dock view or a matching folder view this is -1. The new view then goes at
            // childCount - 1, just before the current last child.
            val folderIdx = dock?.indexOfChild(folderView) ?: -1
            dock?.removeView(folderView)
            dock?.addView(view, if (folderIdx == -1) (dock?.getChildCount() ?: 0) - 1 else folderIdx)
            // The view's tag holds the model item. Its rect is copied, moved to the folder's cell
            // and set back.
            val cellItem = view.getTag() as CellItem
            val cellRect = CellRect(cellItem.getCellRect())
            cellRect.moveTo(cellX, cellY)
            cellItem.setCellRect(cellRect)
            val cellItemContainer = cellItem.getParent()
            // The item is detached from its current parent before it is inserted into the dock
            // model.
            cellItemContainer?.removeChild(cellItem)
            val itemContainer = folder.getParent()
            var container: AbsItemContainer? = null
            // Only a Dock parent has its children reordered. Otherwise the folder record is still
            // deleted and the item saved.
            if (itemContainer is Dock) {
                container = itemContainer
            }
            if (container != null) {
                val index = container.indexOfChild(folder)
                // The item takes the folder's slot. For a dock of 3 children with no match, it
                // goes at index 2.
                container.addChildAt(cellItem, if (index == -1) container.getChildCount() - 1 else index)
                container.removeChild(folder)
            }
            itemDao.delete(folder)
            itemDao.save(cellItem, "order", "cellRect", "containerId")
        }
    }
}
