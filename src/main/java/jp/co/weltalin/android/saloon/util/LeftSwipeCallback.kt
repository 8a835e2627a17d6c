/*
 * Handles left swipes on items that implement SwipeableViewHolder. While the finger moves,
 * onChildDraw shifts the card by a third of the swipe distance and lifts it above every other
 * child. The original elevation is kept in a view tag, and clearView uses it to put the card back.
 * A finished swipe removes the item through SwipeDeleteAdapter, but only if the holder says it is
 * swiped.
 */
package jp.co.weltalin.android.saloon.util

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.customlog.R
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment.SwipeDeleteAdapter
import jp.co.weltalin.android.saloon.util.ItemTouchHelperAttachment.SwipeableViewHolder

class LeftSwipeCallback(private val recyclerView: RecyclerView) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    /**
     * Drag directions are 0, so dragging never reaches this.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder): Boolean = true

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Holders that don't implement SwipeableViewHolder throw here.
        val swipeableViewHolder = viewHolder as SwipeableViewHolder
        // A swipe the holder doesn't count as swiped removes nothing.
        if (!swipeableViewHolder.isSwiped) {
            return
        }
        val position = viewHolder.getAdapterPosition()
        val adapter = recyclerView.adapter
        (adapter as SwipeDeleteAdapter).removeItem(position)
    }

    /**
     * A fling must pass 4800 pixels per second to count as a swipe, whatever the default is.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = 4800F

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val card = (viewHolder as SwipeableViewHolder).itemView as ViewGroup
        // The tag was set by onChildDraw. Setting it back to null lets the next gesture store the
        // elevation again.
        val previousElevation = card.getTag(R.id.item_touch_helper_previous_elevation)
        if (previousElevation is Float) {
            ViewCompat.setElevation(card, previousElevation)
        }
        card.setTag(R.id.item_touch_helper_previous_elevation, null)
        // Needed because onChildDraw sets the translation itself.
        card.translationX = 0F
        card.translationY = 0F
    }

    // Viewがスワイプされた時に呼ばれる
    override fun onChildDraw(c: Canvas,
                            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                            actionState: Int, isCurrentlyActive: Boolean) {
        // -1 is RecyclerView.NO_POSITION, so holders without an adapter position are not drawn.
        if (viewHolder.getAdapterPosition() == -1) return
        val swipeableViewHolder = viewHolder as SwipeableViewHolder
        if (!swipeableViewHolder.isSwipeable) return
        if (!swipeableViewHolder.isSwiped) {
            // Any holder not yet swiped is reset on each draw.
            swipeableViewHolder.resetSwipe()
        }
        val card = swipeableViewHolder.itemView as ViewGroup
        // With factor 3, a drag of dX -300 moves the card only -100.
        val swipedDX = dX / (factor.toFloat())
        var previousElevation = 0F
        // Runs once per gesture, only while the tag is empty, so the saved elevation is the card's
        // own, not a raised one.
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
            // The new elevation is the highest elevation among the other children plus 1. For
            // siblings at 2 and 4 this gives 5. The starting value is 0, so siblings at 0 or below
            // give 1.
            ViewCompat.setElevation(card, previousElevation + 1F)
            card.setTag(R.id.item_touch_helper_previous_elevation, originalElevation)
        }
        card.translationX = swipedDX
        card.translationY = dY
    }

    companion object {
        private const val factor = 3
    }
}
