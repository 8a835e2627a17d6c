package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.os.Message;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Applies a sort order. It records and persists the choice, then sorts either the current panel or
 * all panels, and always posts message 1 at the end.
 */
public final class SortItemsRunnable implements Runnable {
    public final AllAppsView allAppsView;
    public final SortBy sortBy;
    public final boolean currentPageOnly;

    public SortItemsRunnable(AllAppsView allAppsView, SortBy sortBy, boolean z) {
        this.allAppsView = allAppsView;
        this.sortBy = sortBy;
        this.currentPageOnly = z;
    }

    @Override
    public final void run() {
        AllAppsView allAppsView = this.allAppsView;
        SortBy sortBy = this.sortBy;
        boolean z = this.currentPageOnly;
        allAppsView.currentSortBy = sortBy;
        SortBy.saveCurrentSortBy(allAppsView.getContext(), sortBy);
        Comparator<AbsItem> comparator = sortBy.getComparator();
        int i = 0;
        if (z) {
            int currentPage = allAppsView.getPagedView().getCurrentPage();
            Panel panel = (Panel) allAppsView.allApps.getChildAt(currentPage);
            ArrayList arrayList = new ArrayList();
            // A missing or empty current panel is left as it is, but the choice is still saved and
            // message 1 is still sent.
            if (panel != null && panel.getChildCount() > 0) {
                for (AbsItem absItem : panel.children()) {
                    arrayList.add(absItem);
                }
                Collections.sort(arrayList, comparator);
                // Children are copied out first because the panel is cleared before they are
                // re-added in sorted order. Each re-added item has its order field saved.
                panel.removeAllChildren();
                while (i < arrayList.size()) {
                    AbsItem absItem2 = (AbsItem) arrayList.get(i);
                    panel.addChild(absItem2);
                    LauncherApplication.getInstance().getItemDao().save(absItem2, "order");
                    i++;
                }
            }
        } else {
            List<AbsItem> allPanelsChildren = allAppsView.allApps.getAllPanelsChildren();
            // Children of all panels are sorted as one list before arrangeItems lays them out.
            Collections.sort(allPanelsChildren, comparator);
            allAppsView.relayoutItems(allPanelsChildren);
        }
        Message obtain = Message.obtain();
        obtain.what = 1;
        allAppsView.handler.sendMessage(obtain);
    }
}
