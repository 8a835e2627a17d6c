/*
 * Supplies the tab fragments for the main pager. Manager mode shows five pages; otherwise only the
 * first two, the clock and battery service lists, so the page count cuts the tabs off by index.
 * Fragments are created for each position in getItem, and instantiateItem records weak references
 * so the host can reach a live page without keeping it in memory.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentPagerAdapter {


    private Context context;
    /**
     * Five in manager mode, two otherwise; positions at or beyond this count are never requested.
     */
    private int numberOfPages = 0;

    //Sparse array to keep track of registered fragments in memory
    private SparseArray<WeakReference<Fragment>> registeredFragments = new SparseArray<>();

    /**
     * These indices are the pager positions; getPageTitle uses the literals 0 to 4 in the same
     * order.
     */
    public static final int PAGE_INDEX_SERVICE_CLOCK = 0;
    public static final int PAGE_INDEX_SERVICE_BATTERY = 1;
    public static final int PAGE_INDEX_PRIVATE_IN_SERVICE = 2;
    public static final int PAGE_INDEX_TEMP_STORAGE_IN_SERVICE = 3;
    public static final int PAGE_INDEX_LOCAL = 4;


    public MainPagerAdapter(Context context, FragmentManager fm, boolean managerMode) {
        super(fm);
        this.context = context;

        if (managerMode) {
            numberOfPages = 5;
        } else {
            numberOfPages = 2;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The clock and battery pages share ServiceListFragment and differ only by the
        // "key_widget_type" argument; any position outside 0 to 4 returns null.
        if(position == PAGE_INDEX_SERVICE_CLOCK) {
            Bundle bundle = new Bundle();
            bundle.putString("key_widget_type", "CLOCK");
            fragment = Fragment.instantiate(context, ServiceListFragment.class.getName(), bundle);

        } else if(position == PAGE_INDEX_SERVICE_BATTERY) {
            Bundle bundle = new Bundle();
            bundle.putString("key_widget_type", "BATTERY");
            fragment = Fragment.instantiate(context, ServiceListFragment.class.getName(), bundle);

        } else if(position == PAGE_INDEX_PRIVATE_IN_SERVICE) {
            fragment = Fragment.instantiate(context, PrivateServiceListFragment.class.getName());

        } else if(position == PAGE_INDEX_TEMP_STORAGE_IN_SERVICE) {
            fragment = Fragment.instantiate(context, TemporaryServiceListFragment.class.getName());

        } else if(position == PAGE_INDEX_LOCAL) {
            fragment = Fragment.instantiate(context, LocalWidgetListFragment.class.getName());
        }
        return fragment;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        //get the fragment object
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // & keep track of fragment in memory
        registeredFragments.put(position, new WeakReference<Fragment>(fragment));

        //return the fragment
        return fragment;
    }

    //get fragment from memory
    public Fragment getRegisteredFragment(int position) {
        // Null when the position was never instantiated or its fragment has been garbage
        // collected.
        WeakReference<Fragment> weak = registeredFragments.get(position);
        if(weak != null)
            return weak.get();
        else
            return null;
    }

    @Override
    public int getCount() {
        return numberOfPages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions without a case get a null title.
        CharSequence pageTile = null;
        switch (position) {
            case 0:
                pageTile = context.getText(R.string.widget_tab_name_clock);
                break;
            case 1:
                pageTile = context.getText(R.string.widget_tab_name_battery);
                break;
            case 2:
                pageTile = context.getText(R.string.widget_tab_name_private);
                break;
            case 3:
                pageTile = context.getText(R.string.widget_tab_name_temp);
                break;
            case 4:
                pageTile = context.getText(R.string.widget_tab_name_local);
                break;
        }
        return pageTile;
    }
}
