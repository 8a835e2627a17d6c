/*
 * Comparators that sort a mixed list of folders and applications by title, launch count or first
 * install time. Each one extends AllAppsItemComparator, which puts every folder before every
 * application and passes pairs of the same kind to compareApplicationItems or compareFolders.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.Comparator;

public class ApplicationComparator {
    public static class TitleComparator extends AllAppsItemComparator {
        private app.cache.TitleComparator titleComparator = new app.cache.TitleComparator();

        @Override
        public int compareApplicationItems(ApplicationItem app1, ApplicationItem app2) {
            // Apps and folders are both ordered by the same title comparator.
            return titleComparator.compare(app1, app2);
        }

        @Override
        public int compareFolders(Folder folder1, Folder folder2) {
            return titleComparator.compare(folder1, folder2);
        }
    }
    
    public static class LaunchCountComparator extends AllAppsItemComparator {
        @Override
        public int compareApplicationItems(ApplicationItem app1, ApplicationItem app2) {
            // Descending: launch counts 5 and 2 give 2 - 5 = -3, so the app launched more often
            // comes first.
            return app2.getLaunchCount() - app1.getLaunchCount();
        }

        @Override
        public int compareFolders(Folder folder1, Folder folder2) {
            // Folders compare as equal under every ordering here except title.
            return 0;
        }
    }
    
    public static class EarlierInstallTimeComparator extends AllAppsItemComparator {
        @Override
        public int compareApplicationItems(ApplicationItem app1, ApplicationItem app2) {
            // Ascending by first install time; explicit comparisons keep the long times from being
            // narrowed to an int result.
            return (app1.getFirstInstallTime() > app2.getFirstInstallTime()) ? 1 : 
                (app1.getFirstInstallTime() < app2.getFirstInstallTime()) ? -1 : 0;
        }

        @Override
        public int compareFolders(Folder folder1, Folder folder2) {
            return 0;
        }
    }
    
    public static class LaterInstallTimeComparator extends AllAppsItemComparator {
        @Override
        public int compareApplicationItems(ApplicationItem app1, ApplicationItem app2) {
            // Reverse of the earlier-install order, so the newest install comes first.
            return (app1.getFirstInstallTime() > app2.getFirstInstallTime()) ? -1 : 
                (app1.getFirstInstallTime() < app2.getFirstInstallTime()) ? 1 : 0;
        }

        @Override
        public int compareFolders(Folder folder1, Folder folder2) {
            return 0;
        }
    }

    abstract static class AllAppsItemComparator implements Comparator<AbsItem> {
        @Override
        public int compare(AbsItem item1, AbsItem item2) {
            ApplicationItem app1 = (item1 instanceof ApplicationItem) ? (ApplicationItem) item1 : null;
            ApplicationItem app2 = (item2 instanceof ApplicationItem) ? (ApplicationItem) item2 : null;
            // Anything that is not an ApplicationItem is cast to Folder, so the list may hold only
            // these two kinds. In a mixed pair the app compares greater, e.g. app versus folder
            // returns 1, which puts folders first.
            return (app1 != null && app2 != null) ? compareApplicationItems(app1, app2) : (app1 == null && app2 == null) ? compareFolders((Folder) item1, (Folder) item2) : (app1 != null) ? 1 : -1;
        }

        public abstract int compareApplicationItems(ApplicationItem app1, ApplicationItem app2);

        public abstract int compareFolders(Folder folder1, Folder folder2);
    }
}
