/*
 * Collapses a desktop folder with no custom icon once it holds at most one child. Its view is
 * looked up by the folder's cell origin. When a child remains, a new item view takes that cell
 * with the given span, and the item moves into the panel's Panel model. The folder record is then
 * deleted, and only the child's order, cell rect and container id are saved.
 */
package app.folder.drop

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.model.AbsItemContainer
import com.quabevik.aqua.launcher.model.CellItem
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.dao.ItemDao
import com.quabevik.aqua.launcher.view.CellLayout

class DesktopFolderDropListener(
    val panel: DesktopPanelView,
    val itemDao: ItemDao
) : FolderDropListener {

    // Replaces a folder left with at most one child by that child, or removes the folder when empty.
    override fun dropFolder(inputFolder: Folder, inputInt1: Int, inputInt2: Int) {
        val folder = inputFolder
        if (folder.hasCustomIcon() || folder.getChildCount() > 1) {
            return
        }
        val cellX = folder.getCellRect().getCellX()
        val cellY = folder.getCellRect().getCellY()
        val folderView = panel.getChildAtCell(cellX, cellY)
        if (folder.getChildCount() == 0) {
            panel.removeView(folderView)
            itemDao.delete(folder)
        } else {
            val child = folder.getChildAt(0)
            val view = LauncherApplication.AppRuntime.requireInstance().getWorkspaceView()
                ?.getDesktopView()?.createItemView(child)
            // With no workspace, no desktop view or no created view, it returns early, so the
            // folder and its view stay as they were.
            if (view == null) {
                return
            }
            // The cast assumes createItemView returns cell layout params. Setting the cell before
            // addView lays the new view out on the folder's old cell.
            val layoutParams = view.getLayoutParams() as CellLayout.CellLayoutParams
            layoutParams.cellX = cellX
            layoutParams.cellY = cellY
            panel.removeView(folderView)
            panel.addView(view)
            val cellItem = view.getTag() as CellItem
            // This is a copy, so the item's own rect is changed only through setCellRect. For
            // example, a folder at (2,3) with inputs 1 and 1 gives the child a 1x1 rect at (2,3).
            val cellRect = CellRect(cellItem.getCellRect())
            cellRect.moveTo(cellX, cellY)
            layoutParams.spanX = inputInt1
            layoutParams.spanY = inputInt2
            cellRect.resize(inputInt1, inputInt2)
            cellItem.setCellRect(cellRect)
            var container: AbsItemContainer? = null
            val tag = panel.getTag()
            // Only a Panel tag supplies the container; otherwise the reparenting and folder
            // removal below are skipped.
            if (tag is Panel) {
                container = tag
            }
            val parent = cellItem.getParent()
            if (container !== parent) {
                parent?.removeChild(cellItem)
                container?.addChild(cellItem)
            }
            parent?.removeChild(cellItem)
            container?.removeChild(folder)
            itemDao.delete(folder)
            itemDao.save(cellItem, "order", "cellRect", "containerId")
        }
    }
}
