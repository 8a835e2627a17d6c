/*
 * A persisted desktop container; newCopy duplicates it through copyFrom, and MAX_CHILDREN_COUNT is
 * a nine-child limit.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

@Entity
public class Desktop extends AbsItemContainer {
	
    public static final int MAX_CHILDREN_COUNT = 9;

    @Override
	public Desktop newCopy() {
		final Desktop copy = new Desktop();
		copy.copyFrom(this);
		return copy;
	}
}
