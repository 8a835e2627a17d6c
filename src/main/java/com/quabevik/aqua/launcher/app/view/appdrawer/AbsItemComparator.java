/*
 * Sorts launcher items so that two applications go to compareApps, two folders go to
 * compareFolders, and any application comes after any non-application item. Among non-application
 * items, a folder comes before any item that is not a folder.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.Comparator;

// Orders folders before applications
public abstract class AbsItemComparator implements Comparator<AbsItem> {
    @Override // java.util.Comparator
    public int compare(AbsItem item1, AbsItem item2) {
        ApplicationItem app1 = item1 instanceof ApplicationItem ? (ApplicationItem) item1 : null;
        ApplicationItem app2 = item2 instanceof ApplicationItem ? (ApplicationItem) item2 : null;
        if (app1 != null && app2 != null) {
            return compareApps(app1, app2);
        }
        // When neither item is a folder the result is -1, whichever item is first.
        if (app1 == null && app2 == null) {
            if (!(item2 instanceof Folder)) {
                return -1;
            }
            if (!(item1 instanceof Folder)) {
                return 1;
            }
            return compareFolders((Folder) item1, (Folder) item2);
        } else if (app1 != null) {
            return 1;
        } else {
            return -1;
        }
    }

    public abstract int compareApps(ApplicationItem applicationItem, ApplicationItem applicationItem2);

    public abstract int compareFolders(Folder folder, Folder folder2);
}
