package com.quabevik.aqua.launcher.app.view.itemedit;

/**
 * What the icon chooser is told about the desktop grid: the size in pixels of one cell, the
 * grid's columns and rows, and the span of the item whose icon is changed.
 */
public class IconSelectParams {
    public int cellWidth;
    public int cellHeight;
    public int maxColumn;
    public int maxRow;
    public int recommendSpanX;
    public int recommendSpanY;

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    public void setRecommendSpanX(int recommendSpanX) {
        this.recommendSpanX = recommendSpanX;
    }

    public void setRecommendSpanY(int recommendSpanY) {
        this.recommendSpanY = recommendSpanY;
    }
}
