package com.quabevik.aqua.launcher.app.myicon.showcase;

import androidx.viewpager.widget.ViewPager;

/**
 * Leaves selection mode when another page comes up and shows the edit menu that fits the new page.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final ItemIconSelectActivity activity;

    public PageChangeListener(ItemIconSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.lastTabIndex != position && activity.listFragment != null)
            activity.hideEditBar();
        activity.lastTabIndex = position;
        activity.dismissPopup();
        activity.updateEditMenu(position);
    }
}
