package com.quabevik.aqua.launcher.app.view.appdrawer;

import androidx.lifecycle.Observer;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Both which branches do the same work. From the observed list they keep application items that
 * sit in this folder or in no folder, and append them to itemListWithoutInnerFolder.
 */
public final class FolderItemsObserver implements Observer {
    public final int which;
    public final Folder folder;
    public final ArrayList itemListWithoutInnerFolder;

    public FolderItemsObserver(Folder folder, ArrayList arrayList, int i) {
        this.which = i;
        this.folder = folder;
        this.itemListWithoutInnerFolder = arrayList;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.which) {
            case 0:
                Folder folder = this.folder;
                ArrayList arrayList = this.itemListWithoutInnerFolder;
                // The observed value must be a List of AbsItem. Another type fails on the cast or
                // the loop, and a null value throws when the loop starts.
                List<AbsItem> list = (List<AbsItem>) obj;
                ArrayList<ApplicationItem> arrayList2 = new ArrayList<>();
                for (AbsItem absItem : list) {
                    ApplicationItem applicationItem;
                    // Non-application entries, folders among them, and null elements are all
                    // dropped here.
                    if (absItem instanceof ApplicationItem) {
                        applicationItem = (ApplicationItem) absItem;
                    } else {
                        applicationItem = null;
                    }
                    if (applicationItem != null) {
                        arrayList2.add(applicationItem);
                    }
                }
                ArrayList<ApplicationItem> arrayList3 = new ArrayList<>();
                for (ApplicationItem absItem2 : arrayList2) {
                    // keep items of this folder and items that are not inside another folder
                    if (!Objects.equals(folder, absItem2.getParent())) {
                        // An app whose parent is not a Folder, such as a panel or null, is kept.
                        if (absItem2.getParent() instanceof Folder) {
                            continue;
                        }
                    }
                    arrayList3.add(absItem2);
                }
                for (ApplicationItem absItem3 : arrayList3) {
                    // The target list is only appended to and never cleared, so each later change
                    // appends the matching items again.
                    arrayList.add(absItem3);
                }
                return;
            // Same filter and append as case 0.
            default:
                Folder folder2 = this.folder;
                ArrayList arrayList4 = this.itemListWithoutInnerFolder;
                List<AbsItem> list2 = (List<AbsItem>) obj;
                ArrayList<ApplicationItem> arrayList5 = new ArrayList<>();
                for (AbsItem absItem4 : list2) {
                    ApplicationItem applicationItem2;
                    if (absItem4 instanceof ApplicationItem) {
                        applicationItem2 = (ApplicationItem) absItem4;
                    } else {
                        applicationItem2 = null;
                    }
                    if (applicationItem2 != null) {
                        arrayList5.add(applicationItem2);
                    }
                }
                ArrayList<ApplicationItem> arrayList6 = new ArrayList<>();
                for (ApplicationItem absItem5 : arrayList5) {
                    if (!Objects.equals(folder2, absItem5.getParent())) {
                        if (absItem5.getParent() instanceof Folder) {
                            continue;
                        }
                    }
                    arrayList6.add(absItem5);
                }
                for (ApplicationItem absItem6 : arrayList6) {
                    arrayList4.add(absItem6);
                }
                return;
        }
    }
}
