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
         * 150 ms for each item height scrolled; j scales this by distance.
         */
        val SCROLL_DURATION_MS: Long = TimeUnit.MILLISECONDS.toMillis(150)
    }

    var scrollEnabled = true

    override fun I0(recyclerView: RecyclerView, state: RecyclerView.x, position: Int) {
        // Falls back to 0 when no child is laid out; j then uses i(dx) instead of dividing by
        // zero.
        val itemHeight: Int = recyclerView.getChildAt(0)?.height ?: 0
        val smoothScroller = HeightSmoothScroller(recyclerView.context, itemHeight)
        smoothScroller.a = position
        J0(smoothScroller)
    }

    override fun h(): Boolean {
        // Returns false whenever scrollEnabled is false, whatever the superclass would allow.
        return scrollEnabled && super.h()
    }

    inner class HeightSmoothScroller(context: Context?, private val itemHeight: Int) :
        androidx.recyclerview.widget.w(context) {

        override fun a(targetPosition: Int): PointF? {
            return this@ScrollingGridLayoutManager.a(targetPosition)
        }

        override fun j(dx: Int): Int {
            if (itemHeight == 0) {
                return i(dx)
            }

            // With itemHeight 100 and dx 300, this gives 150 * 300 / 100 = 450.
            return (SCROLL_DURATION_MS * dx.toFloat() / itemHeight).toInt()
        }

        // Snaps to the start when scrolling to the first item, otherwise to the end.
        override fun k(): Int {
            return if (a == 0) {
                -1
            } else {
                1
            }
        }
    }
}
