/*
 * A grid page that holds cell items, with its size, margins and background. findEmptyCells builds
 * an occupancy grid from the CellItem children and searches it for the free slot of a given span
 * nearest to a requested cell. The setters compare old and new values and call updateVersion only
 * on a real change, except setBackground, which always does. copyFrom and newCopy duplicate these
 * fields onto another panel.
 */
package com.quabevik.aqua.launcher.model;

import com.quabevik.aqua.launcher.app.fenrevio.PreviousItem;
import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;

import java.util.Arrays;
import java.util.Iterator;

@Entity
public class Panel extends AbsItemContainer implements PreviousItem {

	private static final int DEFAULT_GRID_NUM_X_CELLS = 5;
	private static final int DEFAULT_GRID_NUM_Y_CELLS = 6;

	@Column
	private Icon background;

	@Column
	private int numXCells;

	@Column
	private int numYCells;

	@Column
	private int inMargin = 2;
	@Column
	private int outMargin = 2;

	@Column
	private BackgroundSourceInfo backgroundSourceInfo;

	/**
	 * Fields start at zero, so this call always changes both counts and bumps the version.
	 */
	public Panel() {
		setGridSize(DEFAULT_GRID_NUM_X_CELLS, DEFAULT_GRID_NUM_Y_CELLS);
	}

	/**
	 * A span reaching outside the grid counts as occupied, so callers need no separate bounds
	 * check.
	 */
	private boolean isOccupied(int startX, int startY, int spanX, int spanY, boolean[][] occupied) {
		int endY = startY+spanY;
		int endX = startX+spanX;
		if(startY >= 0 && endY <= this.numYCells && startX >= 0 && endX <= this.numXCells) {
			for (int iy = startY; iy < endY; iy++) {
				for (int ix = startX; ix < endX; ix++) {
					if(occupied[iy][ix])
						return true;
				}
			}
			return false;
		} else{
			return true;
		}
	}

	/**
	 * Clips the rectangle to the grid, so an item partly off the panel marks only its inside
	 * cells, and one wholly outside marks nothing.
	 */
	private void markOccupied(CellRect rect, boolean[][] occupied) {
		int startX = rect.getCellX();
		int startY = rect.getCellY();
		int w = rect.getSpanX();
		int h = rect.getSpanY();
		int startX1 = Math.max(startX, 0);
		int endX1 = Math.min(startX + w, this.numXCells);
		if(startX1 >= endX1)
			return;
		int startY1 = Math.max(startY, 0);
		int endY1 = Math.min(startY + h, this.numYCells);
		if(startY1 >= endY1)
			return;
		for (int y = startY1; y < endY1; y++) {
			Arrays.fill(occupied[y], startX1, endX1, true);
		}
	}

	@Override
	public void copyFrom(AbsItem item) {
		super.copyFrom(item);
		if(item instanceof Panel) {
			Panel panel = (Panel)item;
			// The background and source info are shared by reference with the source panel, not
			// duplicated.
			this.background = panel.background;
			this.numXCells = panel.numXCells;
			this.numYCells = panel.numYCells;
			this.inMargin = panel.inMargin;
			this.outMargin = panel.outMargin;
			this.backgroundSourceInfo = panel.backgroundSourceInfo;
		}
	}

	/**
	 * Scans every top-left position where the span fits, row by row, and keeps the free one with
	 * the smallest squared distance to the target's cell. Ties keep the first one found: for a
	 * target at (2,3) with (1,3) and (3,3) both free at distance 1, (1,3) wins. cellCoords must
	 * hold at least two ints and is left untouched when nothing fits.
	 */
	public boolean findEmptyCells(CellRect target, int[] cellCoords) {
		int startX = target.getCellX();
		int startY = target.getCellY();
		int spanX = target.getSpanX();
		int spanY = target.getSpanY();

		// Indexed [y][x], which matches isOccupied and markOccupied.
		boolean[][] occupied = new boolean[numYCells][numXCells];
		Iterator<?> iter = this.children(CellItem.class).iterator();
		while(iter.hasNext()) {
			CellItem stub = (CellItem) iter.next();
			markOccupied(stub.getCellRect(), occupied);
		}

		int lsquared = Integer.MAX_VALUE;
		for(int curY = 0; curY <= this.numYCells-spanY; curY++) {
			for(int curX = 0; curX <= this.numXCells-spanX; curX++) {
				if(!this.isOccupied(curX, curY, spanX, spanY, occupied)) {
					int tempLsquared = ((curX-startX)*(curX-startX)) + ((curY-startY)*(curY-startY));
					if(tempLsquared < lsquared) {
						lsquared = tempLsquared;
						cellCoords[0] = curX;
						cellCoords[1] = curY;
					}
				}
			}
		}
		return (lsquared != Integer.MAX_VALUE);
	}

	public Icon getBackground() {
		return background;
	}

	public BackgroundSourceInfo getBackgroundSourceInfo() {
		return backgroundSourceInfo;
	}

	public int getInMargin() {
		return inMargin;
	}

	// The page of a panel is its position within its parent container.
	@Override
	public int getItemPage() {
		return getParent().indexOfChild(this);
	}
	public int getNumXCells() {
		return numXCells;
	}

	public int getNumYCells() {
		return numYCells;
	}

	public int getOutMargin() {
		return outMargin;
	}

	public void setBackground(Icon backIcon) {
		this.background = backIcon;
		updateVersion();
	}

	public void setBackgroundSourceInfo(BackgroundSourceInfo backgroundSourceInfo) {
		// Null-safe inequality test, so setting the same value, or null again, does not bump the
		// version.
		if(this.backgroundSourceInfo==null ? backgroundSourceInfo!=null : !this.backgroundSourceInfo.equals(backgroundSourceInfo)) {
			this.backgroundSourceInfo = backgroundSourceInfo;
			updateVersion();
		}
	}

	public void setGridSize(int xCount, int yCount) {
		setNumXCells(xCount);
		setNumYCells(yCount);
	}
	public void setInMargin(int in) {
		if(this.inMargin!=in) {
			this.inMargin = in;
			updateVersion();
		}
	}
	public void setNumXCells(int num) {
		if(this.numXCells!=num) {
			this.numXCells = num;
			updateVersion();
		}
	}

	public void setNumYCells(int num) {
		if(this.numYCells!=num) {
			this.numYCells = num;
			updateVersion();
		}
	}
	public void setOutMargin(int out) {
		if(this.outMargin!=out) {
			this.outMargin = out;
			updateVersion();
		}
	}

	@Override
	public boolean isHeaderItem() {
		return true;
	}

	@Override
	public Panel newCopy() {
		Panel copy = new Panel();
		copy.copyFrom(this);
		return copy;
	}
}
