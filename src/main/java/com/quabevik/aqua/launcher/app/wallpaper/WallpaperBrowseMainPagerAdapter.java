/*
 * Supplies the four tabs of the wallpaper browse screen to a ViewPager. getItem creates a fresh
 * fragment for each fixed page index, getPageTitle maps the same index to a string resource, and
 * instantiateItem records each fragment the pager attaches so callers can look it up by position
 * later. The page constants tie these methods together with getCount, which fixes the number of
 * tabs at four. Fragments are held weakly, so a lookup can return null.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.libcore.R;

import java.lang.ref.WeakReference;

public class WallpaperBrowseMainPagerAdapter extends FragmentPagerAdapter {
    public static final int PAGE_INDEX_RECOMMEND = 0;
    public static final int PAGE_INDEX_GALLERY = 1;
    public static final int PAGE_INDEX_HISTORY = 2;
    public static final int PAGE_INDEX_MY = 3;

    public static final int NUMBER_OF_PAGER_SCREENS = 4;
    private Context context;

    /**
     * Position-to-fragment map filled by instantiateItem; weak references keep the adapter from
     * holding fragments alive after the fragment manager drops them.
     */
    private SparseArray<WeakReference<Fragment>> registeredFragments = new SparseArray<>();

    public WallpaperBrowseMainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment for that position yet; an id
     * outside 0 to 3 returns null.
     */
    public Fragment getItem(int id) {
        Fragment fragment = null;
        if (id == PAGE_INDEX_RECOMMEND) {
            fragment = Fragment.instantiate(context, RecommendListFragment.class.getName());
        } else if (id == PAGE_INDEX_GALLERY) {
            fragment = Fragment.instantiate(context, GalleryListFragment.class.getName());
        } else if (id == PAGE_INDEX_HISTORY) {
            fragment = Fragment.instantiate(context, HomepackbuzzHistoryListFragment.class.getName());
        } else if (id == PAGE_INDEX_MY) {
            fragment = Fragment.instantiate(context, MyContentListFragment.class.getName());
        }

        return fragment;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // The superclass either reattaches the fragment the manager already holds for this
        // position or calls getItem, so what gets recorded is the fragment actually shown there.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, new WeakReference(fragment));
        return fragment;
    }

    /**
     * Returns null when the position was never instantiated or its fragment has been garbage
     * collected.
     */
    public Fragment getRegisteredFragment(int position) {
        WeakReference<Fragment> ref = registeredFragments.get(position);
        return ref != null ? ref.get() : null;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGER_SCREENS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the four cases falls through the switch and yields a null title.
        String title = null;

        switch (position) {
            case PAGE_INDEX_RECOMMEND: {
                title = context.getString(R.string.wallpaper_browse_tab_title_recommend);
                break;
            }
            case PAGE_INDEX_GALLERY:
                title = context.getString(R.string.wallpaper_browse_tab_title_gallery);
                break;
            case PAGE_INDEX_HISTORY:
                title = context.getString(R.string.wallpaper_browse_tab_title_history);
                break;
            case PAGE_INDEX_MY:
                title = context.getString(R.string.wallpaper_browse_tab_title_my);
                break;
        }

        return title;
    }
}
