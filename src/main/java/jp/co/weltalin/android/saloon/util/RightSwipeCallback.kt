/*
 * Allows right swipes only for holders whose isSwiped is true, and a finished swipe does nothing.
 * onChildDraw moves the card by an eighth of dX. It raises the card above the other children the
 * same way LeftSwipeCallback does, and calls keepSwiped while the holder is swiped.
 */
package jp.co.weltalin.android.saloon.util

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment.SwipeableViewHolder

class RightSwipeCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getSwipeDirs(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int =
            if ((viewHolder as SwipeableViewHolder).isSwiped) {
                super.getSwipeDirs(recyclerView, viewHolder)
            } else {
                0
            }

    // Viewがスワイプされた時に呼ばれる
    override fun onChildDraw(c: Canvas,
                            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                            actionState: Int, isCurrentlyActive: Boolean) {
        val swipeableViewHolder = viewHolder as SwipeableViewHolder
        if (!swipeableViewHolder.isSwipeable) return
        val card = swipeableViewHolder.itemView as ViewGroup
        // With factor 8, a drag of dX 160 moves the card 20.
        val swipedDX = dX / (factor.toFloat())
        var previousElevation = 0F
        // The elevation is saved once per gesture, into the same tag that LeftSwipeCallback uses.
        if (isCurrentlyActive && card.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            val originalElevation = ViewCompat.getElevation(card)
            val childCount = recyclerView.childCount
            for (i in 0 until childCount) {
                val child = recyclerView.getChildAt(i)
                if (child !== card) {
                    val alevation = ViewCompat.getElevation(child)
                    if (alevation > previousElevation) {
                        previousElevation = alevation
                    }
                }
            }
            ViewCompat.setElevation(card, previousElevation + 1F)
            card.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
        }
        card.translationX = swipedDX
        card.translationY = dY
        if (swipeableViewHolder.isSwiped) {
            // Called on every draw frame while the holder stays swiped.
            swipeableViewHolder.keepSwiped()
        }
    }

    companion object {
        private const val factor = 8
    }
}
