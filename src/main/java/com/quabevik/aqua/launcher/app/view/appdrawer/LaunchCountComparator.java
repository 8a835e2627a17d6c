/*
 * Orders apps by launch count with the most-launched first, and gives folders no order.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

public class LaunchCountComparator extends AbsItemComparator {
    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareApps(ApplicationItem applicationItem, ApplicationItem applicationItem2) {
        // The first count is subtracted from the second: counts 10 and 3 give 3 - 10 = -7, so the
        // app launched 10 times comes first.
        return applicationItem2.getLaunchCount() - applicationItem.getLaunchCount();
    }

    @Override // com.quabevik.aqua.launcher.app.view.appdrawer.AbsItemComparator
    public int compareFolders(Folder folder, Folder folder2) {
        return 0;
    }
}
