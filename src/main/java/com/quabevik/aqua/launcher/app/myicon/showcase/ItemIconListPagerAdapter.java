/*
 * Abstract FragmentPagerAdapter base that holds the icon type, the used-icon list and the current
 * origin and custom icon URIs for its subclasses. It tracks live page fragments by position in a
 * SparseArray, and destroyItem drops an entry so getFragment returns null for pages that were
 * destroyed.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.myicon.UsedIcon;

import java.util.List;

public abstract class ItemIconListPagerAdapter extends FragmentPagerAdapter {
	public static final int INVALID_INDEX = -1;
	
	protected Context context;
	protected String iconType;
	protected String curOriginIconUriString;
	protected String curCustomIconUriString;
	protected List<UsedIcon> usedIconList;
	
	/**
	 * Entries are only removed here; filling the map is left to subclasses.
	 */
	protected SparseArray<ItemIconListFragment> pageReferenceMap = new SparseArray<ItemIconListFragment>();

	/**
	 * iconPackInfo is accepted but not stored.
	 */
	public void setCurrentIconInfos(String originIconUri, String customIconUri, String iconPackInfo) {
        this.curOriginIconUriString = originIconUri;
        this.curCustomIconUriString = customIconUri;
	}

	public abstract void setDefaultPageIndex(String defaultPageIndex);
	
	public ItemIconListPagerAdapter(Context context, FragmentManager fm, String iconType, List<UsedIcon> usedIconList) {
		super(fm);
		this.context = context;
		this.iconType = iconType;
		this.usedIconList = usedIconList;
	}

	public abstract int getLocalIconPageIndex();
	public abstract int getUsedlIconPageIndex();
	public abstract int getDefaultPageIndex();                        

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		pageReferenceMap.remove(position);
	}
	
	public ItemIconListFragment getFragment(int position) {
		return pageReferenceMap.get(position);
	}
}
