/*
 * A container item with the fixed id -103 that cannot be copied or given another id. isExist
 * reports whether any child resolves, through FakeAppUtil.getComponentName2, to the given
 * component.
 */
package com.quabevik.aqua.launcher.model;

import app.cache.FakeAppUtil;

import android.content.ComponentName;

import java.util.Iterator;
import java.util.List;

public class FavoriteApps extends AbsItemContainer {

	public static final long ID = -103;

	/**
	 * Calls the parent's setId because this class's own override throws.
	 */
	public FavoriteApps() {
		super.setId(ID);
	}

	@Override
	public AbsItem newCopy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setId(long id) {
		throw new IllegalAccessError();
	}
	
	/**
	 * Children whose component name is null are skipped, and a null argument always yields false.
	 */
	public boolean isExist(ComponentName componentName) {
		Iterable<AbsItem> children = children(AbsItem.class);
		for (Iterator<AbsItem> iterator = children.iterator(); iterator.hasNext();) {
			AbsItem item = iterator.next();
			
			ComponentName itemName = FakeAppUtil.getComponentName2(item);
			if (itemName == null) 
				continue;
			if (itemName.equals(componentName))
				return true;
		}
		
		return false;
	}
}
