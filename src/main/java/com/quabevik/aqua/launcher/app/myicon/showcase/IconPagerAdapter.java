/*
 * Subclass constructors call the add methods. Each add appends a fragment and its title to two
 * parallel lists and keeps the new position in the matching index field, which stays INVALID_INDEX
 * when that page is never added. These index fields decide the opening page and the page where
 * added icons show up. getItem gives the gallery page only the uri strings of the used icons.
 * Every other page gets a copy of the used icons, the current icon uris, the selected icon and the
 * app title.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage.LocalItemGalleryFragment;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon chooser's pages, all made up front so every page stays reachable. Subclasses add the
 * pages in tab order; each page gets its arguments when the pager first asks for it.
 */
public abstract class IconPagerAdapter extends ItemIconListPagerAdapter {
    /**
     * setDefaultPageIndex accepts both spellings.
     */
    public static final String PAGE_RECOMMEND = "recommend";
    public static final String PAGE_RECOMMEND_OLD = "recommand";

    /**
     * fragments and titles run in parallel, so the fragment at position n has the title at
     * position n.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<CharSequence> titles = new ArrayList<>();
    public final SelectedIcon selectedRecommendIcon;
    public final String originAppTitle;
    /**
     * This is read only when a page's arguments are built, so a value set after that page's first
     * getItem does not reach it.
     */
    public String customAnimatedIcon;
    /** The tab that carries the "new" mark, or INVALID_INDEX. */
    public int newMarkTabIndex = INVALID_INDEX;
    /**
     * With the recommended tab enabled, IconSelectPagerAdapter gives recommend 0, local 1 and
     * gallery 2. Without that tab it gives local 0 and gallery 1.
     */
    public int recommendPageIndex = INVALID_INDEX;
    public int localIconPageIndex = INVALID_INDEX;
    public int galleryPageIndex = INVALID_INDEX;
    public int defaultPageIndex = 0;

    public IconPagerAdapter(Context context, FragmentManager fm, List<UsedIcon> usedIcons, SelectedIcon selectedRecommendIcon, String originAppTitle) {
        super(context, fm, null, usedIcons);
        this.selectedRecommendIcon = selectedRecommendIcon;
        this.originAppTitle = originAppTitle;
    }

    public final void addRecommendPage() {
        recommendPageIndex = addPage(new RecommandIconListFragment(), R.string.icon_edit_list_of_icon_page);
    }

    public final void addLocalIconPage() {
        localIconPageIndex = addPage(new LocalIconListFragment(), R.string.itemicon_tab_title_myicon);
    }

    public final void addGalleryPage() {
        galleryPageIndex = addPage(new LocalItemGalleryFragment(), R.string.icon_edit_gallery_page);
    }

    /**
     * Pages are only appended, so the new page's position is the last index.
     */
    private int addPage(Fragment fragment, int titleRes) {
        fragments.add(fragment);
        titles.add(context.getString(titleRes));
        return fragments.size() - 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        // Arguments are set once, so a page that already has arguments keeps them on later calls.
        if (fragment.getArguments() == null)
            fragment.setArguments(createArguments(fragment));
        // Only ItemIconListFragment pages are recorded by position.
        if (fragment instanceof ItemIconListFragment)
            pageReferenceMap.put(position, (ItemIconListFragment) fragment);
        return fragment;
    }

    private Bundle createArguments(Fragment fragment) {
        Bundle args = new Bundle();
        if (fragment instanceof LocalItemGalleryFragment) {
            // The gallery page only needs the uris of the icons in use.
            ArrayList<String> uris = new ArrayList<>();
            if (usedIconList != null)
                for (UsedIcon usedIcon : usedIconList)
                    if (usedIcon.getIconUriString() != null)
                        uris.add(usedIcon.getIconUriString());
            args.putStringArrayList("arg_used_icons", uris);
            return args;
        }
        // An empty list replaces null, and the bundle gets its own copy of the adapter's list.
        args.putSerializable("arg_used_icons", usedIconList == null ? new ArrayList<UsedIcon>() : new ArrayList<>(usedIconList));
        args.putString("arg_cur_origin_icon", curOriginIconUriString);
        args.putString("arg_cur_custom_icon", curCustomIconUriString);
        args.putString("arg_cur_custom_animated_icon", customAnimatedIcon);
        args.putParcelable(RecommandIconListFragment.ARG_SELECTED_ICON, selectedRecommendIcon);
        args.putString(RecommandIconListFragment.ARG_CUR_APP_ORIGIN_TITLE, originAppTitle);
        return args;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** "recommend" (or "recommand") opens on the recommended icons; any other page on the first. */
    @Override
    public void setDefaultPageIndex(String defaultPage) {
        int index = INVALID_INDEX;
        if (PAGE_RECOMMEND.equals(defaultPage) || PAGE_RECOMMEND_OLD.equals(defaultPage))
            index = recommendPageIndex;
        // "recommend" on an IconEditPagerAdapter made without a selected icon finds
        // recommendPageIndex still INVALID_INDEX, so the pager opens on page 0.
        defaultPageIndex = index != INVALID_INDEX ? index : 0;
    }

    @Override
    public int getDefaultPageIndex() {
        return defaultPageIndex;
    }

    /** The page an added icon shows up on. */
    @Override
    public int getLocalIconPageIndex() {
        // IconEditPagerAdapter has no local page, so this falls back to the gallery: index 1 after
        // a recommended page, 0 without one. The result is never below 0.
        return localIconPageIndex != INVALID_INDEX ? localIconPageIndex : Math.max(galleryPageIndex, 0);
    }

    @Override
    public int getUsedlIconPageIndex() {
        // None of these adapters has a used-icons page.
        return INVALID_INDEX;
    }
}
