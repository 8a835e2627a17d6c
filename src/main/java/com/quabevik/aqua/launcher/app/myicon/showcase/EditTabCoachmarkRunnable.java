/*
 * Meant to be posted to run later. It does nothing once the activity is finishing, and otherwise
 * anchors the recommended-tab coachmark text at the indicator's tab view for tabIndex.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Points a coachmark at the icon editor's tab that carries the "new" mark.
 */
public class EditTabCoachmarkRunnable implements Runnable {
    public final ItemIconSelectActivity activity;
    public final int tabIndex;

    public EditTabCoachmarkRunnable(ItemIconSelectActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        // This is needed because a posted runnable can run after the activity has begun finishing.
        if (activity.isFinishing())
            return;
        View tab = activity.indicator.getTabView(tabIndex);
        activity.showCoachmark(tab, activity.getString(R.string.itemicon_recommanded_tab_coachmark));
    }
}
