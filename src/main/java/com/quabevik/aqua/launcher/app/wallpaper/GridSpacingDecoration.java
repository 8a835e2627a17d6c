/*
 * Adds spacing around items laid out in a grid of spanCount columns. Inner edges get half of
 * spacing, so two neighbours add up to the full gap. Outer edges take their values from insets:
 * the top row, the first and last columns, and the last row.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    /**
     * Holds the outer-edge offsets that replace the half-spacing on the grid's borders.
     */
    public final Rect insets = new Rect();
    public int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView rv, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Cleared first so a view with no adapter position gets no offsets.
        outRect.set(0, 0, 0, 0);
        // Integer division truncates, so an odd spacing of 7 gives 3 per side and a 6 px gap
        // between items.
        int halfSpacing = this.spacing / 2;
        int itemCount = state.getItemCount();
        int position = rv.getChildAdapterPosition(view);
        boolean isFirstRow = position < this.spanCount;
        int column = position % this.spanCount;
        // For example, with spanCount 3 and 7 items, position 6 is in row 6/3 = 2 and the last row
        // is (7-1)/3 = 2, so it takes insets.bottom; position 4 is in row 1, not the last.
        boolean isLastRow = position / this.spanCount == (itemCount - 1) / this.spanCount;
        // getChildAdapterPosition returns a negative value for a view with no adapter position,
        // such as one being removed, so no offsets are applied to it.
        if (position < 0) {
            return;
        }
        outRect.top = halfSpacing;
        outRect.bottom = halfSpacing;
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
        if (isFirstRow) {
            outRect.top = this.insets.top;
        }
        // Position 6 with spanCount 3 is in column 0 and gets insets.left instead of the
        // half-spacing.
        if (column == 0) {
            outRect.left = this.insets.left;
        }
        if (column == this.spanCount - 1) {
            outRect.right = this.insets.right;
        }
        if (isLastRow) {
            outRect.bottom = this.insets.bottom;
        }
    }
}
