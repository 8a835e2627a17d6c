/*
 * An abstract persisted item that occupies a grid CellRect.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

@Entity
public abstract class CellItem extends AbsItem {

	public static final boolean DEBUG = true;
	public static final String TAG = "CellItem";
	public static final int INVALID_CELL = -1;
	
	public static final String PROPERTY_CELLRECT = "cellRect";
	@Column
	private final CellRect cellRect = new CellRect();
	
	@Override
	public void copyFrom(final AbsItem item) {
		super.copyFrom(item);
		
		if(item instanceof CellItem) {
			final CellItem copySrc = (CellItem) item;
			cellRect.set(copySrc.cellRect);
		}
	}
	
	public CellRect getCellRect() {
		return cellRect;
	}
	
	public void setCellRect(final CellRect cellRect) {
		// cellRect is final and non-null, so this reduces to a not-equals check; the version is
		// bumped only on a real change.
		if(this.cellRect == null ? cellRect != null : !this.cellRect.equals(cellRect)) {
			this.cellRect.set(cellRect);
			updateVersion();
		}
	}
}
