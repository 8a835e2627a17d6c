package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit

class ScrollingGridLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    companion object {
        /**
         * 150 ms for each item height scrolled; calculateTimeForScrolling scales this by distance.
         */
        val SCROLL_DURATION_MS: Long = TimeUnit.MILLISECONDS.toMillis(150)
    }

    var scrollEnabled = true

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // Falls back to 0 when no child is laid out; calculateTimeForScrolling then uses calculateTimeForDeceleration(dx) instead of dividing by
        // zero.
        val itemHeight: Int = recyclerView.getChildAt(0)?.height ?: 0
        val smoothScroller = HeightSmoothScroller(recyclerView.context, itemHeight)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    override fun canScrollVertically(): Boolean {
        // Returns false whenever scrollEnabled is false, whatever the superclass would allow.
        return scrollEnabled && super.canScrollVertically()
    }

    inner class HeightSmoothScroller(context: Context?, private val itemHeight: Int) :
        androidx.recyclerview.widget.LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@ScrollingGridLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            if (itemHeight == 0) {
                return calculateTimeForDeceleration(dx)
            }

            // With itemHeight 100 and dx 300, this gives 150 * 300 / 100 = 450.
            return (SCROLL_DURATION_MS * dx.toFloat() / itemHeight).toInt()
        }

        // Snaps to the start when scrolling to the first item, otherwise to the end.
        override fun getVerticalSnapPreference(): Int {
            return if (targetPosition == 0) {
                -1
            } else {
                1
            }
        }
    }
}
