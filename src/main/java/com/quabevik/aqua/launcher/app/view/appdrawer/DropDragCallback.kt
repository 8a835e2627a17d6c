package com.quabevik.aqua.launcher.app.view.appdrawer

import android.graphics.drawable.TransitionDrawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.quabevik.aqua.launcher.view.drag.DragOperation
import com.quabevik.aqua.launcher.view.drag.DropTarget
import com.quabevik.aqua.launcher.view.drag.VerticalScrollListener

class DropDragCallback(private val recyclerView: DropDragAppRecyclerView) : VerticalScrollListener {
    override fun onTopScrollStart(op: DragOperation?, target: DropTarget?) {
        // Only this list reacts to scroll starts; the tick callbacks have no such check.
        if (target != recyclerView) return
        recyclerView.moveGuideTopView?.visibility = View.VISIBLE
        DropDragAppRecyclerView.highlightDropTarget(recyclerView, op?.dragView)
        recyclerView.scrollStatus = DropDragAppRecyclerView.ScrollStatus.UP
    }

    override fun onTopScrollTick(target: DropTarget?) {
        DropDragAppRecyclerView.updateAutoScroll(recyclerView)
    }

    override fun onBottomScrollStart(op: DragOperation?, target: DropTarget?) {
        if (target != recyclerView) return
        recyclerView.moveGuideBottomView?.visibility = View.VISIBLE
        // This highlights the drag source's view, while the top zone uses the operation's drag
        // view.
        DropDragAppRecyclerView.highlightDropTarget(recyclerView, recyclerView.dragSource?.dragView)
        recyclerView.scrollStatus = DropDragAppRecyclerView.ScrollStatus.DOWN
    }

    override fun onBottomScrollTick(target: DropTarget?) {
        DropDragAppRecyclerView.updateAutoScroll(recyclerView)
    }

    /**
     * The top zone ends at the guide's bottom edge: list y 100, guide y 0 and height 48 give y ≤
     * 148.
     */
    override fun isInTopScrollZone(y: Int): Boolean {
        val guideTopView = recyclerView.moveGuideTopView
        var guideViewHeight = 0
        if(guideTopView == null) {
            guideViewHeight = recyclerView.y.toInt()
        } else {
            guideViewHeight = guideTopView.y.toInt() + guideTopView.height + recyclerView.y.toInt()
        }
        if(y <= guideViewHeight) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager
            val firstItemPos = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
            // True only while the first fully visible item is not position 0, so there is still
            // room to scroll up.
            return firstItemPos != 0
        }
        return  false
    }

    override fun isInBottomScrollZone(y: Int): Boolean {
        val guideBottomView = recyclerView.moveGuideBottomView
        // Without a bottom guide the threshold is 0, so every y is inside the zone.
        if(y >= (guideBottomView?.y?.toInt() ?: 0)) {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager
            // Falls back to getLastItemPosition when the layout manager is not a
            // GridLayoutManager.
            val lastItemPos = layoutManager?.findLastCompletelyVisibleItemPosition() ?: recyclerView.getLastItemPosition()
            return lastItemPos != recyclerView.getLastIndex()
        }
        return false
    }

    override fun onVerticalScrollEnd(op: DragOperation?) {
        recyclerView.moveGuideTopView?.visibility = View.INVISIBLE
        recyclerView.moveGuideBottomView?.visibility = View.INVISIBLE
        op?.dragView?.setColorFilter(null)
        (recyclerView.background as? TransitionDrawable)?.resetTransition()
        recyclerView.isReordering = false
        DropDragAppRecyclerView.resetScrollStatusTask(recyclerView)
        // Layout scrolling stays off for SCROLL_DELAY_MS after the drag scroll ends, then is
        // turned back on.
        recyclerView.setLayoutScrollEnabled(false)
        recyclerView.postDelayed({ recyclerView.setLayoutScrollEnabled(true) }, DropDragAppRecyclerView.SCROLL_DELAY_MS)
    }

}
