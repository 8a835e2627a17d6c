/*
 * Decorates the icon-edit grid: as each row is laid out, it clears the first row's margins and
 * gives every row that is not a header a border drawable.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R

// decoration
class GridSpacingDecoration() : RecyclerView.ItemDecoration() {

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)

        // Rows being removed or not yet bound report a negative adapter position, so they get no
        // margin or background change.
        if (position < 0) return
        val adapter = parent.adapter
        val viewType = adapter?.getItemViewType(position)

        if (position == 0) {
            val lm = view.layoutParams as GridLayoutManager.LayoutParams
            lm.setMargins(0, 0, 0, 0)
        }

        // A null adapter gives a null view type, which is not the header layout, so that row also
        // gets the border.
        if (viewType != R.layout.local_item_header) {
            view.background =
                parent.context.getDrawable(R.drawable.grid_row_item_border)
        }
    }
}
