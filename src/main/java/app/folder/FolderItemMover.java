/*
 * Moves an item out of a folder onto the last all-apps panel, or into a folder at a given
 * position. Each changed item is saved, and the move is reported to the tracker inherited from
 * ItemMoveHandler, used here as a ContainerBadgeTracker.
 */
package app.folder;

import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;

import app.infobadge.ContainerBadgeTracker;
import app.itemmove.ItemMoveHandler;

public class FolderItemMover extends ItemMoveHandler {

    public FolderItemMover() {
        super(3, null);
    }

    @Override
    public void moveOutOfFolder(Folder source, AbsItem item) {
        // Read before removeChild, while the item is still in the folder.
        ContainerType oldContainerType = ContainerType.getItemContainerType(item);
        source.removeChild(item);
        // Takes the folder's root to be the AllApps tree, with a Panel as its last child.
        AllApps allApps = (AllApps) source.getRoot();
        Panel lastPanel = (Panel) allApps.getChildAt(allApps.getChildCount() - 1);
        int childCount = lastPanel.getChildCount();
        // append to the last panel, or open a new panel when it is full
        if (childCount < lastPanel.getNumXCells() * lastPanel.getNumYCells()) {
            lastPanel.addChild(item);
            saveItem(item);
        } else {
            Panel newPanel = new Panel();
            newPanel.setGridSize(lastPanel.getNumXCells(), lastPanel.getNumYCells());
            allApps.addChild(newPanel);
            saveItem(newPanel);

            newPanel.addChild(item);
            saveItem(item);
        }

        item.getParent();
        ContainerType containerType = ContainerType.getItemContainerType(item);
        ContainerBadgeTracker badgeTracker = ((ContainerBadgeTracker) tracker);
        badgeTracker.updateItem(oldContainerType, source, containerType, item);
    }

    @Override
    public void moveIntoFolder(Folder targetFolder, ItemContainer sourceContainer, AbsItem item, int pos) {
        if (sourceContainer != null) {
            sourceContainer.removeChild(item);
        }
        targetFolder.addChildAt(item, pos);
        saveItem(item);

        ContainerType containerType = ContainerType.getItemContainerType(item);
        ContainerBadgeTracker badgeTracker = ((ContainerBadgeTracker) tracker);
        // The tracker records the item under its new container and schedules a refresh. Unlike
        // moveOutOfFolder, no old container is passed.
        badgeTracker.addItem(containerType, item);
        badgeTracker.scheduleRefresh();
    }
}
