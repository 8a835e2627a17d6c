/*
 * Watches touches on the app drawer list; once a finger moves past the touch slop from its down
 * point, it marks the list as dragging and closes the drawer and the item menu. It returns false,
 * so the view still gets every event.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class AllAppsTouchListener(private val recyclerView: AllAppsRecyclerView) : View.OnTouchListener {
    private var downX = 0
    private var downY = 0

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Stays inert until the long-press listener clears dragEnabled again.
        if (recyclerView.dragEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val diffX = event.x.toInt() - downX
                val diffY = event.y.toInt() - downY
                val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
                // Either axis alone is enough: with a slop of 8, a move of 3 across and 8 down
                // triggers.
                if (Math.abs(diffX) >= touchSlop || Math.abs(diffY) >= touchSlop) {
                    recyclerView.apply {
                        dragEnabled = true
                        appDrawerCallback?.closeDrawer()
                        menuCloser.invoke()
                    }
                }
            }
        }
        return false
    }
}
