/*
 * The dock container, with a MAX_DOCK_ITEMS limit of five. canHaveChild admits only folders and
 * shortcuts, and as a PreviousItem it reports itself as a header item with no page.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

@Entity
public class Dock extends AbsItemContainer implements PreviousItem {
    public static final int MAX_DOCK_ITEMS = 5;
    
    @Override
    public Dock newCopy() {
        final Dock copy = new Dock();
        copy.copyFrom(this);
        return copy;
    }
    
    @Override
    public void copyFrom(final AbsItem item) {
    	super.copyFrom(item);
    }

    public static boolean canHaveChild(final AbsItem child) {
        // Only Folder or ShortcutItem instances, subclasses included, pass; a null child fails
        // both instanceof tests and returns false.
        if(child instanceof Folder || child instanceof ShortcutItem) 
            return true;

        return false;
    }

	@Override
	public boolean isHeaderItem() {
		return true;
	}
	@Override
	public int getItemPage() {
		// Always -1; the dock reports no page index.
		return -1;
	}
}
