package com.quabevik.aqua.launcher.app.view;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabevik.aqua.launcher.app.iconedit.TabItemRecommendIcons;
import com.quabevik.common.ui.view.CustomViewPager;

/**
 * The item editor's tab pager: a swipe pages between the tabs, except on the recommended-icons
 * tab, whose icon grid pages sideways itself; there the tabs change by tapping the indicator.
 */
public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final ItemEditView view;
    public final CustomViewPager pager;

    public PageChangeListener(ItemEditView view, CustomViewPager pager) {
        this.view = view;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter adapter = pager.getAdapter();
        boolean pagedGrid = adapter instanceof ItemEditView.IconEditPagerAdapter
                && ((ItemEditView.IconEditPagerAdapter) adapter).tabs.get(position) instanceof TabItemRecommendIcons;
        // 2 leaves every touch to the page, 0 is the pager's own swipe handling.
        pager.setTouchIntercept(pagedGrid ? 2 : 0);
    }
}
