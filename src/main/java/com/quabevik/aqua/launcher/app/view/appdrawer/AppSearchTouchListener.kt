/*
 * Watches touches on the app search panel; after a move past the touch slop from the down point,
 * it sets dropEnabled and closes the drag target's drawer and the menu. It never consumes events,
 * and the slop is read once from the panel's context.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class AppSearchTouchListener(private val panel: AppSearchPanel) : View.OnTouchListener {
    private val touchSlop: Int = ViewConfiguration.get(panel.context).scaledTouchSlop

    private var downX = 0
    private var downY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // While dropEnabled is set it stays inert; AppSearchItemSelectListener clears it.
        if (panel.dropEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val diffX = event.x.toInt() - downX
                val diffY = event.y.toInt() - downY
                if (Math.abs(diffX) >= touchSlop || Math.abs(diffY) >= touchSlop) {
                    panel.apply {
                        dropEnabled = true
                        dragTarget?.closeDrawer()
                        menuCloser.invoke()
                    }
                }
            }
        }
        return false
    }
}
