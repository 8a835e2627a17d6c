/*
 * Acts as a model tree visitor that finds the launcher's own widget configure shortcut and brings
 * it into view in the all-apps pager. For a matching item it works out the page from the panel
 * holding the item or its folder, switches the pager there, then looks up the icon view tagged
 * with the item or folder. When that icon belongs to a folder it opens the folder and, one second
 * later, posts a further task carrying the item.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.ComponentName;
import android.view.View;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.Objects;

public final class ConfigureActivityTraverseListener implements FixedGridAdapterView.OnPageItemLongClickListener, ModelTreeUtil.OnTraverseListener {
    public final AllAppsView allAppsView;

    public ConfigureActivityTraverseListener(AllAppsView allAppsView) {
        this.allAppsView = allAppsView;
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        AllAppsView allAppsView2 = this.allAppsView;
        Objects.requireNonNull(allAppsView2);
        // Looks for the widget configure shortcut and shows the page that holds it
        if ((absItem instanceof ApplicationItem) && ((ApplicationItem) absItem).getComponentName().equals(new ComponentName(allAppsView2.getContext().getPackageName(), AppWidgetConfigureActivity.class.getName()))) {
            AbsItem folder = absItem;
            int currentPageIndex = -1;
            if (absItem.getParent() instanceof Panel) {
                Panel panel = (Panel) absItem.getParent();
                // The page number is the panel's position among its parent's children.
                currentPageIndex = panel.getParent().indexOfChild(panel);
            } else if (!(absItem.getParent() instanceof Folder)) {
                traverseContext.stop();
                return;
            } else {
                Folder folder2 = (Folder) absItem.getParent();
                Panel panel2 = (Panel) folder2.getParent();
                currentPageIndex = panel2.getParent().indexOfChild(panel2);
                // Inside a folder, the icon searched for on the page is the folder's own icon, not
                // the item's.
                folder = folder2;
            }
            allAppsView2.getPagedView().setCurrentPage(currentPageIndex);
            View targetView = allAppsView2.findViewWithTag(folder);
            if (!(targetView instanceof IconLabelView)) {
                // The traversal is stopped only on these two failure paths; after a match is
                // handled the traversal is left running.
                traverseContext.stop();
                return;
            }
            IconLabelView iconLabelView = (IconLabelView) targetView;
            if (folder instanceof Folder) {
                allAppsView2.openFolder(iconLabelView);
                allAppsView2.postDelayed(new androidx.room.t_2(allAppsView2, absItem, 11), 1000L);
            }
        }
    }
}
