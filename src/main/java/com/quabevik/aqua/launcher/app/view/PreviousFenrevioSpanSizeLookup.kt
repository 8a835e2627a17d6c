/*
 * Grid span sizes for the previous-item list: view type 0 spans 5 columns, and every other type
 * takes 1.
 */
package com.quabevik.aqua.launcher.app.view

import androidx.recyclerview.widget.GridLayoutManager
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemAdapter

class PreviousFenrevioSpanSizeLookup(private val adapter: PreviousItemAdapter) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int = if (adapter.getItemViewType(position) == 0) 5 else 1

}
