/*
 * A LinearLayoutManager, non-reversed and vertical by default, that reports no scrolling on either
 * axis, so the RecyclerView never scrolls its items itself.
 */
package jp.co.weltalin.android.saloon.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DisabledScrollingLayoutManager(context: Context?, orientation: Int = RecyclerView.VERTICAL) :
    LinearLayoutManager(context, orientation, false) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
