package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Lays its children out in reading order on a grid of numColumns x numRows equal cells that
 * share the layout's width. A cell is as tall as the height allows when the height is fixed,
 * otherwise as tall as it is wide; with item scale to screen ratio set, its height follows the
 * screen's aspect ratio, the navigation bar height left out. A child smaller than its cell sits in
 * the cell's centre; children past numColumns x numRows are not laid out.
 */
public class FixedGridLayout extends ViewGroup {
    public int numColumns;
    public int numRows;
    public int cellWidth;
    public int cellHeight;
    public boolean itemScaleToScreenRatio;
    public int navigationBarHeight;

    public FixedGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedGridLayout, defStyle, 0);
        numColumns = a.getInteger(R.styleable.FixedGridLayout_numColumns, 0);
        numRows = a.getInteger(R.styleable.FixedGridLayout_numRows, 0);
        a.recycle();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setGridSize(int rows, int columns) {
        numRows = rows;
        numColumns = columns;
        requestLayout();
    }

    public void setItemScaleToScreenRatio(boolean scaleToScreenRatio) {
        itemScaleToScreenRatio = scaleToScreenRatio;
        requestLayout();
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
        requestLayout();
    }

    /**
     * Lays the grid out again, so cell sizes follow the current width, screen and navigation bar.
     */
    public void checkContentSize() {
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        cellWidth = numColumns > 0 ? contentWidth / numColumns : 0;

        if (itemScaleToScreenRatio) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            cellHeight = metrics.widthPixels > 0 ? cellWidth * (metrics.heightPixels - navigationBarHeight) / metrics.widthPixels : 0;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && numRows > 0) {
            cellHeight = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) / numRows;
        } else {
            cellHeight = cellWidth;
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(getChildMeasureSpec(childWidthSpec, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(childHeightSpec, 0, child.getLayoutParams().height));
            }
        }

        int height = cellHeight * numRows + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(getChildCount(), numColumns * numRows);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (i % numColumns) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + (i / numColumns) * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * The index of the cell under (x, y), in this layout's coordinates, counted in reading order;
     * -1 when the point is outside the grid.
     */
    public int getCellIndex(int x, int y) {
        if (cellWidth <= 0 || cellHeight <= 0) {
            return -1;
        }
        int gx = x - getPaddingLeft();
        int gy = y - getPaddingTop();
        if (gx < 0 || gy < 0) {
            return -1;
        }
        int column = gx / cellWidth;
        int row = gy / cellHeight;
        if (column >= numColumns || row >= numRows) {
            return -1;
        }
        return row * numColumns + column;
    }

    public int pointToIndex(int x, int y) {
        return getCellIndex(x, y);
    }

    public int pointToPosition(int x, int y) {
        return getCellIndex(x, y);
    }

    public int findIndexAt(int x, int y) {
        return getCellIndex(x, y);
    }
}
