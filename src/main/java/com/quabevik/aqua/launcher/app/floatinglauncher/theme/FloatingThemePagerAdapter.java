/*
 * Pages a list of TabItem objects, each of which supplies its page's view and title. The view
 * returned by instantiateItem also serves as the page key. That is why isViewFromObject compares
 * by identity and destroyItem only removes that view.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FloatingThemePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<TabItem> iconEditTabItemList;

    public FloatingThemePagerAdapter(Context context, List<TabItem> iconEditTabItemList) {
        this.context = context;
        this.iconEditTabItemList = iconEditTabItemList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null list yields no title.
        return this.iconEditTabItemList == null ? null : this.iconEditTabItemList.get(position).getTitle(this.context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabItem tabItem = this.iconEditTabItemList.get(position);

        View view = tabItem.getView(this.context);
        container.addView(view);
        // init runs after the view is added to the container, so the tab's view already has its
        // parent when init runs.
        tabItem.init(this.context);

        return view;
    }

    @Override
    public int getCount() {
        return this.iconEditTabItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public List<TabItem> getIconEditTabItemList() {
        return this.iconEditTabItemList;
    }
}
