/*
 * A container item with the fixed id -104 that cannot be copied or given another id. hasItem
 * compares children by equals, while isExist compares application items by component name and
 * other shortcuts by their original intent.
 */
package com.quabevik.aqua.launcher.model;

import app.cache.FakeAppUtil;

import android.content.ComponentName;

import java.util.Iterator;
import java.util.List;

public class FloatingLauncherApps extends AbsItemContainer {

	public static final long ID = -104;

	/**
	 * Calls the parent's setId because the override below throws.
	 */
	public FloatingLauncherApps() {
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
	
	public boolean hasItem(AbsItem item) {
		Iterable<AbsItem> children = children(AbsItem.class);
		for (AbsItem i : children) {
			if (i.equals(item)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The argument decides which test applies to every child. For an application, any child whose
	 * component name equals its component counts, and children with no component name are skipped.
	 * Otherwise only ShortcutItem children whose original intent equals the argument's count.
	 */
	public boolean isExist(ShortcutItem item){
		Iterable<AbsItem> children = children(AbsItem.class);
		for (Iterator<AbsItem> iterator = children.iterator(); iterator.hasNext();) {
			AbsItem i = iterator.next();
			
			if (item.isApplication()) {
				ComponentName itemName = FakeAppUtil.getComponentName2(i);
				if (itemName == null) 
					continue;
				if (itemName.equals(item.getApplicationData().getComponentName()))
					return true;
				
			}else {
				if(i instanceof ShortcutItem){
					ShortcutItem e = (ShortcutItem) i;
					if(item.getOriginalIntent().equals(e.getOriginalIntent()))
						return true;
				}
			}
			
			
		}
		
		return false;
	}
}
