/*
 * Turns an observed list of drawer items into the app list for one folder. On each change it keeps
 * only ApplicationItem entries, drops those that belong to some other Folder, and appends the rest
 * in their original order to a list supplied by the creator. The list is only appended to here and
 * never cleared, so its owner decides when it is emptied.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FolderItemsObserver implements Observer {
    /**
     * Picks a branch in onChanged; case 0 and the default case run the same steps.
     */
    public final int which;
    public final Folder folder;
    /**
     * Owned by the creator; onChanged only adds to it.
     */
    public final ArrayList itemListWithoutInnerFolder;

    public FolderItemsObserver(Folder folder, ArrayList targetList, int which) {
        this.which = which;
        this.folder = folder;
        this.itemListWithoutInnerFolder = targetList;
    }

    /**
     * value must be a List whose elements are AbsItem; any other type fails with
     * ClassCastException.
     */
    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.which) {
            case 0:
                Folder folder = this.folder;
                ArrayList targetList = this.itemListWithoutInnerFolder;
                List<AbsItem> list = (List<AbsItem>) value;
                ArrayList<ApplicationItem> applicationItems = new ArrayList<>();
                for (AbsItem absItem : list) {
                    ApplicationItem applicationItem;
                    // Any entry that is not an ApplicationItem is skipped, including null entries,
                    // because instanceof is false for null.
                    if (absItem instanceof ApplicationItem) {
                        applicationItem = (ApplicationItem) absItem;
                    } else {
                        applicationItem = null;
                    }
                    if (applicationItem != null) {
                        applicationItems.add(applicationItem);
                    }
                }
                ArrayList<ApplicationItem> keptItems = new ArrayList<>();
                // The parent test works like this: an app whose parent is this folder is kept, an
                // app whose parent is another Folder is dropped, and an app with a Panel or null
                // parent is kept, since Objects.equals accepts null.
                for (ApplicationItem applicationItem : applicationItems) {
                    // keep items of this folder and items that are not inside another folder
                    if (!Objects.equals(folder, applicationItem.getParent())) {
                        if (applicationItem.getParent() instanceof Folder) {
                            continue;
                        }
                    }
                    keptItems.add(applicationItem);
                }
                // Kept items are appended after whatever the target list already holds.
                for (ApplicationItem keptItem : keptItems) {
                    targetList.add(keptItem);
                }
                return;
            // Applies the same filter as case 0 for every value of which other than 0.
            default:
                Folder folder2 = this.folder;
                ArrayList targetList2 = this.itemListWithoutInnerFolder;
                List<AbsItem> list2 = (List<AbsItem>) value;
                ArrayList<ApplicationItem> applicationItems2 = new ArrayList<>();
                for (AbsItem absItem4 : list2) {
                    ApplicationItem applicationItem2;
                    if (absItem4 instanceof ApplicationItem) {
                        applicationItem2 = (ApplicationItem) absItem4;
                    } else {
                        applicationItem2 = null;
                    }
                    if (applicationItem2 != null) {
                        applicationItems2.add(applicationItem2);
                    }
                }
                ArrayList<ApplicationItem> keptItems2 = new ArrayList<>();
                for (ApplicationItem applicationItem3 : applicationItems2) {
                    if (!Objects.equals(folder2, applicationItem3.getParent())) {
                        if (applicationItem3.getParent() instanceof Folder) {
                            continue;
                        }
                    }
                    keptItems2.add(applicationItem3);
                }
                for (ApplicationItem keptItem2 : keptItems2) {
                    targetList2.add(keptItem2);
                }
                return;
        }
    }
}
