/*
 * Drives auto-scrolling of the drop-drag grid while an item is dragged near its top or bottom
 * edge. The zone checks take a y coordinate and compare it with the guide views' positions shifted
 * by the grid's own y. The start methods ignore any drop target other than this grid. They show a
 * guide view and the drop highlight and record the direction in scrollStatus. Each tick only calls
 * scrollByMoveGuide. The end hides both guides, clears the drag view's tint, resets the background
 * transition and clears the dragging and scroll state.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.graphics.drawable.TransitionDrawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.aqua.launcher.view.drag.VerticalScrollListener

class DropDragCallback(private val recyclerView: DropDragAppRecyclerView) : VerticalScrollListener {
    override fun onTopScrollStart(op: DragOperation?, target: DropTarget?) {
        if (target != recyclerView) return
        recyclerView.moveGuideTopView?.visibility = View.VISIBLE
        recyclerView.showDropHighlight(op?.dragView)
        recyclerView.scrollStatus = DropDragAppRecyclerView.ScrollStatus.UP
    }

    override fun onTopScrollTick(target: DropTarget?) {
        recyclerView.scrollByMoveGuide()
    }

    override fun onBottomScrollStart(op: DragOperation?, target: DropTarget?) {
        if (target != recyclerView) return
        recyclerView.moveGuideBottomView?.visibility = View.VISIBLE
        recyclerView.showDropHighlight(recyclerView.currentDragObject?.dragView)
        recyclerView.scrollStatus = DropDragAppRecyclerView.ScrollStatus.DOWN
    }

    override fun onBottomScrollTick(target: DropTarget?) {
        recyclerView.scrollByMoveGuide()
    }

    override fun isInTopScrollZone(y: Int): Boolean {
        val guideTopView = recyclerView.moveGuideTopView
        var guideViewHeight = 0
        if(guideTopView == null) {
            guideViewHeight = recyclerView.y.toInt()
        } else {
            // The zone's lower edge is the guide's bottom plus the grid's y, e.g. guide y 0,
            // height 48 and grid y 120 give 168.
            guideViewHeight = guideTopView.y.toInt() + guideTopView.height + recyclerView.y.toInt()
        }
        if(y <= guideViewHeight) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager
            val firstItemPos = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
            // Scrolling up is offered only while the first item is not fully visible; without a
            // GridLayoutManager the position is 0, so this returns false.
            return firstItemPos != 0
        }
        return  false
    }

    override fun isInBottomScrollZone(y: Int): Boolean {
        val guideBottomView = recyclerView.moveGuideBottomView
        // With no bottom guide the threshold is 0, so every y qualifies and only the last-item
        // check decides.
        if(y >= (guideBottomView?.let { it.y.toInt() + recyclerView.y.toInt() } ?: 0)) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager
            // Without a GridLayoutManager the last position is used, which makes the check below
            // false.
            val lastItemPos = layoutManager?.findLastCompletelyVisibleItemPosition() ?: recyclerView.getLastPosition()
            return lastItemPos != recyclerView.getLastPosition()
        }
        return false
    }

    override fun onVerticalScrollEnd(op: DragOperation?) {
        recyclerView.moveGuideTopView?.visibility = View.INVISIBLE
        recyclerView.moveGuideBottomView?.visibility = View.INVISIBLE
        op?.dragView?.setColorFilter(null)
        (recyclerView.background as? TransitionDrawable)?.resetTransition()
        recyclerView.isDragging = false
        recyclerView.resetScrollStatus()
        // Layout scrolling stays off for LONG_HOVER_DELAY_MS after the drag scroll ends, then is
        // turned back on.
        recyclerView.setGridScrollEnabled(false)
        recyclerView.postDelayed({ recyclerView.setGridScrollEnabled(true) }, DropDragAppRecyclerView.LONG_HOVER_DELAY_MS)
    }

}
