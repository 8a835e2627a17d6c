/*
 * Brings a given tab into view and anchors the recommended-tab coachmark on it, doing nothing when
 * the activity is finishing or the tab view cannot be found.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Scrolls the tab strip to the tab with the "new" mark and points a coachmark at it.
 */
public class ScrollToTabRunnable implements Runnable {
    public final ItemIconSelectActivity activity;
    public final int tabIndex;
    public final int kind;

    public ScrollToTabRunnable(ItemIconSelectActivity activity, int tabIndex, int kind) {
        this.activity = activity;
        this.tabIndex = tabIndex;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        View tab = activity.indicator.getTabView(tabIndex);
        if (tab == null)
            return;
        // Scrolls before showing the coachmark, which is anchored to this tab view.
        activity.indicator.scrollToTab(tabIndex, 0, 0);
        activity.showCoachmark(tab, activity.getString(R.string.itemicon_recommanded_tab_coachmark));
    }
}
