/*
 * attach puts two ItemTouchHelpers on one RecyclerView, one for left swipes and one for right
 * swipes. The callbacks cast the adapter and the view holders to these interfaces, so both must
 * implement them.
 */
package jp.co.weltalin.android.saloon.util

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

object ItemTouchHelperAttachment {
    fun attach(view: RecyclerView) {
        ItemTouchHelper(LeftSwipeCallback(view)).attachToRecyclerView(view)
        ItemTouchHelper(RightSwipeCallback()).attachToRecyclerView(view)
    }

    interface SwipeDeleteAdapter {
        fun removeItem(position: Int)
    }

    interface SwipeableViewHolder {
        val isSwiped: Boolean
        fun resetSwipe()
        fun keepSwiped()
        val isSwipeable: Boolean
        val itemView: View
    }
}
