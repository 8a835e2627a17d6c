/*
 * Lays out child views on a grid of equal cells separated by fixed gaps, placing each child by the
 * cell position and span in its CellLayoutParams. onMeasure turns those cells into pixel
 * rectangles through the column and row edge helpers and caches them in the params; onLayout then
 * places children from that cache. A row-by-column occupancy grid is rebuilt lazily from the
 * children whenever layoutDirty is set, which requestLayout and onLayout both do. The vacancy
 * searches and region checks read that grid, while the pixel-to-cell conversions map points back
 * to clamped grid coordinates.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;

import logging.ErrorLogger;

import java.util.Arrays;
import java.util.Collection;

public class CellLayout extends ViewGroup {
    public int numColumns;
    public int numRows;
    /**
     * Indexed [row][column]; it may be stale until rebuildOccupancy runs while layoutDirty is
     * true.
     */
    public boolean[][] occupied;
    public int horizontalGap;
    public int verticalGap;
    /**
     * Set by every requestLayout and onLayout so the next occupancy query knows children may have
     * moved; cleared only by rebuildOccupancy.
     */
    public boolean layoutDirty;

    /**
     * Filled only on API 30 and later, otherwise left at 0, which turns off the height check in
     * pixelToCellY.
     */
    public int windowWidth;
    public int windowHeight;
    /**
     * Makes the height warning fire at most once per instance.
     */
    public boolean heightWarningLogged = false;


    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout();
    }

    /**
     * The target must be at least numRows by numColumns, as createOccupiedGrid produces; occupancy
     * is refreshed first so the copy reflects the current children.
     */
    public void copyOccupiedTo(boolean[][] occupied) {
        rebuildOccupancy();

        for (int yy = 0; yy < numRows; yy++) {
            for (int xx = 0; xx < numColumns; xx++) {
                occupied[yy][xx] = this.occupied[yy][xx];
            }
        }
    }

    public boolean[][] createOccupiedGrid() {
        return new boolean[numRows][numColumns];
    }

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public int getVerticalGap() {
        return verticalGap;
    }

    public int getNumXCells() {
        return numColumns;
    }

    public int getNumYCells() {
        return numRows;
    }

    /**
     * Integer division ignores the gaps, so this is each row's share of content height with its
     * gap included.
     */
    public int getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / numRows;
    }

    public int getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / numColumns;
    }

    /**
     * The span's edges come from the first column or row's left or top and the last spanned column
     * or row's right or bottom, so the inner gaps lie inside the rectangle.
     */
    public void getCellRect(int cellX, int cellY, int spanX, int spanY, Rect rect) {
        int cellWidth = getWidth();
        int cellHeight = getHeight();
        int x1 = computeColumnLeft(cellX, cellWidth);
        int x2 = getColumnRight(cellX + spanX - 1);
        int y1 = computeRowTop(cellY, cellHeight);
        int y2 = getRowBottom(cellY + spanY - 1);

        rect.set(x1, y1, x2, y2);
    }

    /**
     * Content width minus all gaps is split evenly, then the gaps before this column are added.
     * Example: width 400, no padding, 4 columns, gap 10 leaves 370 to share, so column 1 starts at
     * 370*1/4 + 10 = 102 while column 0 ends at 92, leaving exactly the 10-pixel gap.
     */
    public final int computeColumnLeft(int column, int measuredWidth) {
        int width = measuredWidth - getPaddingLeft() - getPaddingRight();
        int gapSum = horizontalGap * (numColumns - 1);
        int left = getPaddingLeft() + (width - gapSum) * column / numColumns;
        left += horizontalGap * column;

        return left;
    }

    /**
     * Uses the same split as the left edge but takes the share through column+1 and adds only the
     * gaps before this column, so the right edge excludes the gap after it.
     */
    public final int computeColumnRight(int column, int measuredWidth) {
        int width = measuredWidth - getPaddingLeft() - getPaddingRight();
        int gapSum = horizontalGap * (numColumns - 1);
        int right = getPaddingLeft() + (width - gapSum) * (column + 1) / numColumns;
        right += horizontalGap * column;

        return right;
    }

    public int getColumnLeft(int column) {
        return computeColumnLeft(column, getWidth());
    }

    public int getColumnRight(int column) {
        return computeColumnRight(column, getWidth());
    }

    /**
     * Vertical counterpart of computeColumnLeft, using verticalGap and the row count.
     */
    public final int computeRowTop(int row, int measuredHeight) {
        int height = measuredHeight - getPaddingTop() - getPaddingBottom();
        int gapSum = verticalGap * (numRows - 1);
        int top = getPaddingTop() + (height - gapSum) * row / numRows;
        top += verticalGap * row;

        return top;
    }

    public final int computeRowBottom(int row, int measuredHeight) {
        int height = measuredHeight - getPaddingTop() - getPaddingBottom();
        int gapSum = verticalGap * (numRows - 1);
        int bottom = getPaddingTop() + (height - gapSum) * (row + 1) / numRows;
        bottom += verticalGap * row;

        return bottom;
    }

    public int getRowTop(int row) {
        return computeRowTop(row, getHeight());
    }

    public int getRowBottom(int row) {
        return computeRowBottom(row, getHeight());
    }

    /**
     * requestLayout here also marks the occupancy dirty.
     */
    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
        requestLayout();
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
        requestLayout();
    }

    /**
     * Truncation toward zero puts points slightly left of or above the content into cell 0; after
     * clamping, results always lie inside the grid.
     */
    public void pointToCell(int x, int y, int[] result) {
        int xx = (int) pixelToCellX(x);
        int yy = (int) pixelToCellY(y);
        result[0] = Math.min(Math.max(xx, 0), numColumns - 1);
        result[1] = Math.min(Math.max(yy, 0), numRows - 1);

    }
    /**
     * Adding 0.5 before truncating picks the nearest cell index rather than the containing one,
     * e.g. 1.6 becomes 2.
     */
    public void pointToCellRounded(int x, int y, int[] result) {
        int xx = (int)(pixelToCellX(x) + 0.5);
        int yy = (int)(pixelToCellY(y) + 0.5);
        xx = Math.min(Math.max(xx, 0), numColumns - 1);
        yy = Math.min(Math.max(yy, 0), numRows - 1);
        result[0] = xx;
        result[1] = yy;
    }

    /**
     * Fractional column index measured from the left padding, ignoring gaps; with 400 content
     * pixels and 4 columns, x = 150 gives 1.5.
     */
    public double pixelToCellX(double x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int xx = numColumns;
        return (x - getPaddingLeft()) * xx / width;
    }

    public double pixelToCellY(double y) {
        int measuredHeight = getHeight();

        // The check depends on windowHeight, which is captured only on these API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // measuredHeight ends up being larger than windowHeight sometimes.
            if (windowHeight > 0 && measuredHeight > windowHeight && !heightWarningLogged) {
                heightWarningLogged = true;
                ErrorLogger.logNonFatal(new RuntimeException("Illegal height value:" + measuredHeight + ":windowHeight:" + windowHeight + ":width value:"+getWidth()+":windowWidth:"+windowWidth));
            }
        }

        int height = measuredHeight - getPaddingTop() - getPaddingBottom();
        int yy = numRows;

        return (y - getPaddingTop()) * yy / height;
    }

    /**
     * Unlike pointToCell, x and y are divided without subtracting padding, and the result may
     * equal numColumns or numRows, naming a boundary rather than a cell. Example: cell width 100,
     * x = 250 and bias 0.4 give a ratio of 2.5; the remainder 0.5 exceeds the bias, so the result
     * is 3. Any point in the first column or row moves to 1.
     */
    public void pointToNearestCell(int x, int y, float bias, int[] result) {
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        int contentWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        int contentHeight = measuredHeight - getPaddingTop() - getPaddingBottom();
        double cellWidth = (double)contentWidth / numColumns;
        double cellHeight = (double)contentHeight / numRows;
        double cellRatioX = (double)x / cellWidth;
        double cellRatioY = (double)y / cellHeight;
        int cellX = (int)Math.floor(cellRatioX);
        int cellY = (int)Math.floor(cellRatioY);
        double remainderX = cellRatioX - Math.floor(cellRatioX);
        double remainderY = cellRatioY - Math.floor(cellRatioY);
        if (remainderX > bias || cellX == 0) {
            cellX++;
        }

        if (remainderY > bias || cellY == 0) {
            cellY++;
        }

        result[0] = Math.min(Math.max(cellX, 0), numColumns);
        result[1] = Math.min(Math.max(cellY, 0), numRows);
    }

    /**
     * Returns the first visible, non-ignored child, in child order, whose span covers the cell;
     * among overlapping children, the earlier one wins.
     */
    public View getChildAtCell(int x, int y) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            CellLayoutParams param = (CellLayoutParams)child.getLayoutParams();
            if (param.ignored)
                continue;
            if (x >= param.cellX && x < param.cellX + param.spanX &&
                    y >= param.cellY && y < param.cellY + param.spanY) {
                return child;
            }
        }

        return null;
    }

    //ViewGroup

    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Throwing instead of returning false makes any child without CellLayoutParams fail at
        // once; onMeasure and the other loops cast without checking.
        if (!(p instanceof CellLayoutParams)) {
            throw new IllegalStateException("Unexpected LayoutParams!");
        }
        return true;
    }

    /**
     * Children must be added with explicit CellLayoutParams, because both the default and the
     * conversion paths throw.
     */
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        throw new IllegalStateException("Unexpected LayoutParams!");
    }

    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        throw new IllegalStateException("Unexpected LayoutParams!");
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each dimension's size is taken as given, so an UNSPECIFIED spec, which carries no usable
        // size, is refused.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");

        setMeasuredDimension(widthSize, heightSize);

        // GONE children are measured too, so their cached pixel rectangles stay current; margins
        // shrink each child's cell rectangle.
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams)child.getLayoutParams();
            int cellLeft = computeColumnLeft(lp.cellX, widthSize);
            int cellRight = computeColumnRight(lp.cellX + lp.spanX - 1, widthSize);
            int cellTop = computeRowTop(lp.cellY, heightSize);
            int cellBottom = computeRowBottom(lp.cellY + lp.spanY - 1, heightSize);
            lp.pixelWidth = cellRight - cellLeft - lp.leftMargin - lp.rightMargin;
            lp.pixelHeight = cellBottom - cellTop - lp.topMargin - lp.bottomMargin;

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.pixelWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.pixelHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            lp.pixelX = cellLeft + lp.leftMargin;
            lp.pixelY = cellTop + lp.topMargin;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            CellLayoutParams cllp = (CellLayoutParams) child.getLayoutParams();
            int childLeft = cllp.pixelX;
            int childTop = cllp.pixelY;
            child.layout(childLeft, childTop, childLeft + cllp.pixelWidth, childTop + cllp.pixelHeight);
        }

        // Children may have moved, so occupancy is rebuilt on the next query.
        layoutDirty = true;
    }

    public void initLayout() {
        // The grid is 4 by 4 until setGridSize is called again.
        setGridSize(4, 4, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // remember the window size to check the measured height against it
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            windowHeight = bounds.height();
            windowWidth = bounds.width();
        }

    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        layoutDirty = true;
    }

    /**
     * Checks against this layout's own occupancy grid.
     */
    public boolean isRegionOccupied(int cellX, int cellY, int spanX, int spanY) {
        return isOccupiedIn(cellX, cellY, spanX, spanY, occupied);
    }

    /**
     * Cells outside the grid count as occupied, so a span that hangs over an edge is never vacant;
     * a zero span checks nothing and returns false. This layout's occupancy is refreshed first,
     * even when a different grid is passed in.
     */
    public boolean isOccupiedIn(int cellX, int cellY, int spanX, int spanY, boolean[][] isOccupied) {
        rebuildOccupancy();

        for (int yy = cellY; yy < cellY + spanY; yy++) {
            if (yy < 0 || yy >= numRows)
                return true;
            for (int xx = cellX; xx < cellX + spanX; xx++) {
                if (xx < 0 || xx >= numColumns)
                    return true;

                if (isOccupied[yy][xx])
                    return true;
            }
        }

        return false;
    }

    /**
     * Tries every top-left position where the span fits, row by row, scoring each by squared
     * distance to (cellX, cellY); ties keep the earlier position. With checkNearest false, the
     * search stops at the first free position. When false is returned, result is left untouched.
     */
    public boolean findNearestVacant(int cellX, int cellY, int spanX, int spanY, boolean checkNearest, int[] result) {
        int minDistance = Integer.MAX_VALUE;

        for (int yy = 0; yy <= numRows - spanY; yy++) {
            for (int xx = 0; xx <= numColumns - spanX; xx ++) {
                if (isRegionOccupied(xx, yy, spanX, spanY))
                    continue;

                int dx = cellX - xx;
                int dy = cellY - yy;
                int dist = dx * dx + dy * dy;
                if (dist >= minDistance)
                    continue;

                result[0] = xx;
                result[1] = yy;
                minDistance = dist;

                if (!checkNearest)
                    return true;
            }
        }

        return minDistance == Integer.MAX_VALUE ? false : true;
    }

    public boolean findNearestVacantCell(int cellX, int cellY, int spanX, int spanY, int[] result) {
        return findNearestVacant(cellX, cellY, spanX, spanY, true, result);
    }

    /**
     * Searching from the origin without checkNearest gives the first free slot in row-major order,
     * starting from the top-left.
     */
    public boolean findVacantCell(int spanX, int spanY, int[] result) {
        return findNearestVacant(0, 0, spanX, spanY, false, result);
    }

    /**
     * Scans rows from the lowest fitting row upward and returns the leftmost free position in the
     * first row that has one; the first candidate always beats the initial distance, so no later
     * candidate is compared.
     */
    public boolean findVacantCellFromBottom(int spanX, int spanY, int[] result) {
        int minDistance = Integer.MAX_VALUE;

        for (int yy = numRows - spanY; yy >= 0; yy--) {
            for (int xx = 0; xx <= numColumns - spanX; xx ++) {
                if (isRegionOccupied(xx, yy, spanX, spanY))
                    continue;

                int dx = 0 - xx;
                int dy = 0 - yy;
                int dist = dx * dx + dy * dy;
                if (dist >= minDistance)
                    continue;

                result[0] = xx;
                result[1] = yy;
                minDistance = dist;
                return true;
            }
        }

        return minDistance == Integer.MAX_VALUE ? false : true;
    }



    /**
     * Replaces the occupancy grid with an empty one of the new size; children's cell params are
     * not adjusted, and any parts outside the new grid are clipped when occupancy is rebuilt.
     */
    public void setGridSize(int colCount, int rowCount, Collection<View> items) {
        numColumns = colCount;
        numRows = rowCount;

        occupied = createOccupiedGrid();

        requestLayout();
    }

    /**
     * Spans are clipped to the grid, and a child lying wholly outside it contributes nothing;
     * overlapping children simply mark the same cells.
     */
    public final void rebuildOccupancy() {
        if (!layoutDirty)
            return;

        for (int yy= 0; yy < numRows; yy++) {
            Arrays.fill(occupied[yy], 0, numColumns, false);
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            CellLayoutParams lp = (CellLayoutParams)child.getLayoutParams();
            if (lp.ignored)
                continue;

            int cellX = lp.cellX;
            int cellY = lp.cellY;
            int spanX = lp.spanX;
            int spanY = lp.spanY;

            int hStart = Math.max(cellX, 0);
            int xEnd = Math.min(cellX + spanX, numColumns);
            if (hStart >= xEnd)
                continue;
            int vStart = Math.max(cellY, 0);
            int yEnd = Math.min(cellY + spanY, numRows);
            if (vStart >= yEnd)
                continue;

            for (int yy = vStart; yy < yEnd; yy++) {
                Arrays.fill(this.occupied[yy], hStart, xEnd, true);
            }
        }

        layoutDirty = false;
    }

    /**
     * The caller sets cell position and span; the pixel fields are outputs that onMeasure writes
     * and onLayout reads.
     */
    public static class CellLayoutParams extends MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        /**
         * Ignored children take no cells in the occupancy grid and are skipped by getChildAtCell,
         * but they are still measured and laid out.
         */
        public boolean ignored;
        public int pixelX;
        public int pixelY;
        public int pixelWidth;
        public int pixelHeight;

        public CellLayoutParams() {
            super(0, 0);
        }

        public CellLayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(0, 0);

            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
