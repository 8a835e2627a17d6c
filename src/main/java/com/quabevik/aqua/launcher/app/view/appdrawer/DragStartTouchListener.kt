/*
 * Closes the grid's folder menu popup and sets the grid idle once a touch moves past the system
 * touch slop while the grid is not idle. The down position is kept in fields and each move is
 * measured against it. False is always returned, so the touched view's own handlers still see
 * every event.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.quabevik.aqua.launcher.view.PopupLayerView
import kotlin.math.abs

class DragStartTouchListener(private val recyclerView: DropDragAppRecyclerView): View.OnTouchListener {
    private var downX: Int = 0
    private var downY: Int = 0


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Idle until a long click clears isIdle; after the first move past the slop it is idle again.
        if (recyclerView.isIdle) {
            return false
        }

        when(event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x.toInt() - downX
                val dy = event.y.toInt() - downY
                val slop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop

                // One axis reaching the slop is enough: with slop 8, dx 8 and dy 0 trigger it.
                if (abs(dx) >= slop || abs(dy) >= slop) {
                    recyclerView.isIdle = true

                    // 뷰가 이동하기 시작하는 순간 메뉴 팝업을 닫음
                    recyclerView.folderMenuPopup?.let {
                        (it as PopupLayerView.PopupFrame).startDismiss()
                    }
                }
            }
        }
        return false
    }

}
