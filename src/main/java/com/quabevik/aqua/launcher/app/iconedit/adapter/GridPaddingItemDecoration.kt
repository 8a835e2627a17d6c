/*
 * Gives two-column grid cells horizontal padding by position parity: outer padding on the edge
 * side, center padding on the inner side, and bottom padding under every cell.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

class GridPaddingItemDecoration: RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        // Views without an adapter position get no offsets.
        if (pos < 0) return

        val context = parent.context
        val paddingStart = context.resources.getDimensionPixelSize(R.dimen.grid_item_padding_start)
        val paddingEnd = context.resources.getDimensionPixelSize(R.dimen.grid_item_padding_end)
        val paddingCenter = context.resources.getDimensionPixelSize(R.dimen.grid_item_padding_center)
        val paddingBottom = context.resources.getDimensionPixelSize(R.dimen.grid_item_padding_bottom)

        // Even positions are treated as the left column. Position 2 gets start on its left and
        // center on its right, while position 3 gets center on its left and end on its right. The
        // top offset is always 0.
        if (pos % 2 == 0) {
            outRect.set(paddingStart, 0, paddingCenter, paddingBottom)
        } else {
            outRect.set(paddingCenter, 0, paddingEnd, paddingBottom)
        }
    }
}
