/*
 * Orders apps by first install time with the oldest first, and treats any two folders as equal.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

public class InstallTimeAscComparator extends AbsItemComparator {
    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareApps(ApplicationItem applicationItem, ApplicationItem applicationItem2) {
        // The longs are compared directly, so the result is only -1, 0 or 1; for install times 100
        // and 50 it returns 1, which places the older app first.
        if (applicationItem.getFirstInstallTime() > applicationItem2.getFirstInstallTime()) {
            return 1;
        }
        return applicationItem.getFirstInstallTime() < applicationItem2.getFirstInstallTime() ? -1 : 0;
    }

    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareFolders(Folder folder, Folder folder2) {
        // Any two folders compare as 0, so this comparator gives folders no order of their own.
        return 0;
    }
}
