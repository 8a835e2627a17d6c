/*
 * Styles grid cells by position through their backgrounds instead of offsets. outRect is never
 * changed, so no spacing is added.
 */
package com.quabevik.aqua.launcher.app.iconedit.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat

class GridBorderItemDecoration(spacing: Int): RecyclerView.ItemDecoration(){
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)

        // Views without an adapter position, reported as negative, are left unchanged.
        if (pos < 0) return
        val context = parent.context
        when(pos){
            0 -> {
                view.background = ContextCompat.getDrawable(context, R.drawable.grid_first_item_border)
            }
            in 1..4 -> {
                view.background = ContextCompat.getDrawable(context, R.drawable.grid_first_row_other_item_border)
            }
            else -> {
                view.background = ContextCompat.getDrawable(context, R.drawable.grid_row_item_border)
            }
        }
    }
}
