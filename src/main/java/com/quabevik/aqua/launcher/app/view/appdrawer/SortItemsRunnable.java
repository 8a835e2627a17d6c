/*
 * Applies a chosen sort order to the app drawer. It stores the order on the view and in saved
 * settings, sorts either the current page's panel or the items of every panel with the order's
 * comparator, and then sends message 1 to the view's handler.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.os.Message;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortItemsRunnable implements Runnable {
    public final AllAppsView allAppsView;
    public final SortBy sortBy;
    public final boolean currentPageOnly;

    public SortItemsRunnable(AllAppsView allAppsView, SortBy sortBy, boolean currentPageOnly) {
        this.allAppsView = allAppsView;
        this.sortBy = sortBy;
        this.currentPageOnly = currentPageOnly;
    }

    @Override
    public final void run() {
        AllAppsView allAppsView = this.allAppsView;
        SortBy sortBy = this.sortBy;
        boolean currentPageOnly = this.currentPageOnly;
        allAppsView.currentSortBy = sortBy;
        SortBy.saveCurrentSortBy(allAppsView.getContext(), sortBy);
        Comparator<AbsItem> comparator = sortBy.getComparator();
        int i = 0;
        // Current-page mode sorts inside one panel only, so items never move between panels.
        if (currentPageOnly) {
            int currentPage = allAppsView.getPagedView().getCurrentPage();
            // The page index is used as the child index in allApps, so page 2 maps to the third
            // child.
            Panel panel = (Panel) allAppsView.allApps.getChildAt(currentPage);
            // The children are copied out first because the panel is cleared before they are put
            // back.
            ArrayList sortedItems = new ArrayList();
            // A missing or empty panel is left as it is, but the handler message is still sent.
            if (panel != null && panel.getChildCount() > 0) {
                for (AbsItem absItem : panel.children()) {
                    sortedItems.add(absItem);
                }
                Collections.sort(sortedItems, comparator);
                panel.removeAllChildren();
                while (i < sortedItems.size()) {
                    AbsItem sortedItem = (AbsItem) sortedItems.get(i);
                    panel.addChild(sortedItem);
                    // Each item's order field is saved as it is re-added, so the stored order
                    // matches the panel.
                    LauncherApplication.getInstance().getItemDao().save(sortedItem, "order");
                    i++;
                }
            }
        } else {
            List<AbsItem> allPanelsChildren = allAppsView.allApps.getAllPanelsChildren();
            Collections.sort(allPanelsChildren, comparator);
            // The whole sorted list goes to relayoutItems, which places the items; this branch
            // saves nothing itself.
            allAppsView.relayoutItems(allPanelsChildren);
        }
        // Message.obtain takes a Message from the pool; what 1 is this runnable's code, distinct
        // from the 0 that UpdatePanelsRunnable sends after a grid change.
        Message message = Message.obtain();
        message.what = 1;
        allAppsView.handler.sendMessage(message);
    }
}
