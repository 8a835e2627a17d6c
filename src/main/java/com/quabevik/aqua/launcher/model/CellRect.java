/*
 * A mutable grid rectangle. Equality and hashing use all four ints, so two rects with the same
 * values match, for example as map keys. The copy constructor and set(CellRect) copy the values,
 * so later changes to either rect do not affect the other.
 */
package com.quabevik.aqua.launcher.model;

/**
 * Place of a cell item on a grid: top-left cell (cellX, cellY) and size in cells (spanX, spanY).
 */
public class CellRect {
	private int cellX;
	private int cellY;
	private int spanX;
	private int spanY;

	/**
	 * Not placed yet: cell (-1, -1), the INVALID_CELL of CellItem, with a 1x1 span.
	 */
	public CellRect() {
		this(-1, -1, 1, 1);
	}

	public CellRect(int cellX, int cellY, int spanX, int spanY) {
		set(cellX, cellY, spanX, spanY);
	}

	public CellRect(CellRect other) {
		set(other);
	}

	public int getCellX() {
		return cellX;
	}

	public int getCellY() {
		return cellY;
	}

	public int getSpanX() {
		return spanX;
	}

	public int getSpanY() {
		return spanY;
	}

	public void setCellX(int cellX) {
		this.cellX = cellX;
	}

	public void setCellY(int cellY) {
		this.cellY = cellY;
	}

	public void setSpanX(int spanX) {
		this.spanX = spanX;
	}

	public void setSpanY(int spanY) {
		this.spanY = spanY;
	}

	public void set(int cellX, int cellY, int spanX, int spanY) {
		this.cellX = cellX;
		this.cellY = cellY;
		this.spanX = spanX;
		this.spanY = spanY;
	}

	public void set(CellRect other) {
		set(other.cellX, other.cellY, other.spanX, other.spanY);
	}

	/**
	 * Changes only the position; the span stays.
	 */
	public void moveTo(int cellX, int cellY) {
		this.cellX = cellX;
		this.cellY = cellY;
	}

	/**
	 * Changes only the size; the top-left cell stays.
	 */
	public void resize(int spanX, int spanY) {
		this.spanX = spanX;
		this.spanY = spanY;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument is not equal. A subclass instance with the same four values is equal.
		if (!(o instanceof CellRect))
			return false;
		CellRect r = (CellRect) o;
		return cellX == r.cellX && cellY == r.cellY && spanX == r.spanX && spanY == r.spanY;
	}

	@Override
	public int hashCode() {
		// For (1, 2, 1, 1): ((1*31+2)*31+1)*31+1 = (33*31+1)*31+1 = 1024*31+1 = 31745.
		return ((cellX * 31 + cellY) * 31 + spanX) * 31 + spanY;
	}

	@Override
	public String toString() {
		return "CellRect(" + cellX + "," + cellY + "," + spanX + "," + spanY + ")";
	}
}
