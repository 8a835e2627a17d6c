/*
 * Applies an edited set of folder members to the folder, the item store and the info badge
 * controller. Each of the three public entry points walks a list in display order and hands out
 * consecutive order numbers from 0. It calls onNewItemAdded for items from another container,
 * onItemOrderChanged for items already inside, and onItemRemoved for children that must leave.
 * Those hooks combine the final helpers, which save through the application's item DAO and keep
 * the badge controller in step with the folder's children.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

public class FolderChildrenArrangeHelper {
    private static final boolean DEBUG = false;
    
    private InfoBadgeViewModelController infoBadgeController = LauncherApplication.getInstance().getInfoBadgeViewModelController();
    
    public FolderChildrenArrangeHelper() {
    }
    

    /**
     * Every item in the list ends up in the folder at its list index; no child is removed here.
     */
    public Folder addFolderArrangeItems(Folder folder, List<AbsItem> items) {
        int order = 0;
        for (AbsItem item : items) {
            if (item.getContainerId() != folder.getId()) {
                onNewItemAdded(folder, item.getParent(), item, order);
            } else {
                onItemOrderChanged(folder, item, order);
            }
            order++;
        }
        return folder;
    }


    public Folder arrangeAbsItems(Folder folder, List<AbsItem> checkedItems) {
        int order = 0;
        List<AbsItem> removeItems = new ArrayList<AbsItem>();
        // Removals are gathered first and applied after the loop, since removing children while
        // indexing over them would shift later children and skip some.
        for (int i=0;i<folder.getChildCount();i++) {
            AbsItem childInFolder = folder.getChildAt(i);
            // A child is kept when checkedItems contains it by equals, while the later membership
            // test compares by identity.
            if (!checkedItems.contains(childInFolder)) {
                removeItems.add(childInFolder);
            }
        }

        if (removeItems.size() > 0) {
            for (AbsItem removeItem : removeItems) {
                onItemRemoved(folder, removeItem);
            }
        }

        // The order of checkedItems becomes the final order: each checked item takes the next
        // order number, whether it is already a child or newly added.
        for (AbsItem checkedItem : checkedItems) {
            boolean addChild = true;
            for (int i=0;i<folder.getChildCount();i++) {
                if (checkedItem == folder.getChildAt(i)) {
                    addChild = false;
                    onItemOrderChanged(folder, checkedItem, order);
                    order++;
                    break;
                }
            }

            if (addChild) {
                onNewItemAdded(folder, checkedItem.getParent(), checkedItem, order);
                order++;
            }
        }

        return folder;
    }


    public Folder arrangeItems(Folder folder, List<FolderEditableChildrenAdapter.FolderEditableItem> editableItems) {
        int order = 0;
        for (FolderEditableChildrenAdapter.FolderEditableItem editableItem : editableItems) {
            // Only entries flagged isInFolder take order numbers. Take A (flagged, already a
            // child), B (flagged, from elsewhere) and C (not flagged, a child): A is saved at
            // order 0, a shortcut for B is added at 1, and C is removed. Unflagged items from
            // elsewhere are left alone.
            if (editableItem.isInFolder) {
                if (editableItem.item.getContainerId() != folder.getId()) {
                    onNewItemAdded(folder, editableItem.item.getParent(), editableItem.item, order);
                } else {
                    onItemOrderChanged(folder, editableItem.item, order);
                }
                order++;
            }
            else {
                if (editableItem.item.getContainerId() == folder.getId()) {
                    onItemRemoved(folder, editableItem.item);
                }
            }
        }
        return folder;
    }

    protected void onNewItemAdded(Folder folder, ItemContainer prevParent, AbsItem childItem, int order) {
        // The incoming item must be an ApplicationItem. The folder receives a new ShortcutItem
        // carrying its application data and title, inserted at the given order, and this method
        // leaves the source item untouched.
        ApplicationItem appItem = (ApplicationItem)childItem;
        final ShortcutItem shortcut = new ShortcutItem();
        shortcut.setApplicationData(appItem.getApplicationData());
        shortcut.setOriginalTitle(appItem.getTitle());

        folder.addChildAt(shortcut, order);

        // The new shortcut has no stored record yet, so every property is saved, not just its
        // order.
        storeAllPropertyOfItem(shortcut);

        addToInfoBadgeController(shortcut);
    }

    protected void onItemOrderChanged(Folder folder, AbsItem childItem, int newOrder) {
        // Only the order property is written. The folder is passed as both old and new container,
        // so the badge controller re-registers the child in place.
        storeOrderOfItem(childItem);
        moveInInfoBadgeController(folder, folder, childItem);
    }

    protected void onItemRemoved(Folder folder, AbsItem childItem) {
        // The badge entry is removed while the item is still a child, before the folder drops it
        // and its stored record is deleted.
        removeFromInfoBadgeController(folder, childItem);
        folder.removeChild(childItem);
        deleteItem(childItem);
    }

    
    //-- m-- for database
    protected final void storeOrderOfItem(AbsItem item) {
        LauncherApplication.getInstance().getItemDao().save(item, "order");
    }

    protected final void storeAllPropertyOfItem(AbsItem item) {
        LauncherApplication.getInstance().getItemDao().save(item);
    }

    protected final void deleteItem(AbsItem item) {
        LauncherApplication.getInstance().getItemDao().delete(item);
    }
    //-- m-- for info badge view
    protected final void addToInfoBadgeController(AbsItem childItem) {
        InfoBadgeViewModelController.ContainerType containerType = InfoBadgeViewModelController.ContainerType.getItemContainerType(childItem);
        infoBadgeController.addItem(containerType, childItem);
    }

    protected final void moveInInfoBadgeController(ItemContainer prevParent, ItemContainer curParent, AbsItem childItem) {
        InfoBadgeViewModelController.ContainerType containerType = InfoBadgeViewModelController.ContainerType.getItemContainerType(childItem);
        infoBadgeController.addItemFromContainer(containerType, prevParent, containerType, childItem);
    }

    protected final void removeFromInfoBadgeController(ItemContainer prevParent, AbsItem item) {
        // The container type is derived from the previous parent cast to AbsItem, so the container
        // passed in must be an AbsItem.
        InfoBadgeViewModelController.ContainerType containerType = InfoBadgeViewModelController.ContainerType.getItemContainerType((AbsItem)prevParent);
        infoBadgeController.removeItem(containerType, item);
    }
}
