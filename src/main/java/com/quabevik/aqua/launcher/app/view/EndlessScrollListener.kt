/*
 * Calls canLoadMore when a downward scroll reaches the grid's last item.
 */
package com.quabevik.aqua.launcher.app.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class EndlessScrollListener(
        private val layoutManager: GridLayoutManager,
            private val canLoadMore: () -> Boolean
) : RecyclerView.OnScrollListener() {

    private var lastItemCount = -1;
    private var loadRequested = false
    
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            val itemCount = layoutManager.getItemCount()
            if (itemCount != lastItemCount) {
                loadRequested = false
            }

            if (!loadRequested) {
                if (layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
                    lastItemCount = itemCount
                    // A true result blocks further calls until the item count changes, while false
                    // lets the next downward scroll try again. With 40 items, seeing position 39
                    // triggers it.
                    loadRequested = canLoadMore.invoke()
                }
            }
        }
    }

}
