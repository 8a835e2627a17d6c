package com.quabevik.aqua.launcher.app.iconedit.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quabevik.aqua.launcher.app.myicon.UsedIcon;

import java.util.List;

/**
 * Base pager adapter that keeps created page fragments by position in registeredFragments.
 */
public abstract class IconEditPagerAdapterBase extends FragmentPagerAdapter {
    public Context context;
    public List<UsedIcon> usedIcons;
    public SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public IconEditPagerAdapterBase(Context context, FragmentManager fragmentManager, List<UsedIcon> list) {
        super(fragmentManager);
        this.context = context;
        this.usedIcons = list;
    }

    /**
     * Keeps registeredFragments in step with super.destroyItem: the entry for pos is dropped after the
     * parent handles it. Nothing in this class adds entries.
     */
    @Override
    public void destroyItem(ViewGroup container, int pos, Object item) {
        super.destroyItem(container, pos, item);
        registeredFragments.remove(pos);
    }
}
