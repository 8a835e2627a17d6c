/*
 * FrameLayout that hosts the single DragOutlineView and routes touches to the DragController that
 * registers itself in dragController. Before that registration it handles no drags; while a drag
 * is active or a drop animation runs, it intercepts and consumes every event. Moves, ups and
 * cancels become moveDragView, dropAt and cancelDrag, and the drag view always sits at the layer
 * origin, placed only by translation.
 */
package com.quabevik.aqua.launcher.view.drag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.quabevik.aqua.launcher.view.ViewUtils
import logging.ErrorLogger

/**
 * [DragController] 에 연결되어 Drag를 받아들이는 [FrameLayout]
 * Drag 시작시 DragController 에 의해서 [DragOutlineView] 가 붙여지고 Drag 진행상황이 반영됨.
 */
open class DragLayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    var dragview: DragOutlineView? = null

    lateinit var dragController: DragController

    /**
     * Builds the child-to-layer matrix in m; an IllegalArgumentException is logged and turned into
     * false.
     */
    fun mapViewToLayer(child: View, m: Matrix): Boolean {
        return try {
            ViewUtils.buildViewMatrix(child, this, m)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logException(e)
            false
        }
    }

    /**
     * A second DragOutlineView throws IllegalStateException; DragController.endDrag removes the
     * old one before a new drag adds its view.
     */
    override fun addView(child: View) {
        super.addView(child)
        if (child is DragOutlineView) {
            check(dragview == null) { "Already having a DragView!" }

            dragview = child
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (::dragController.isInitialized) {
            val dragController = dragController

            if (!dragController.dropAnimating) {
                dragController.recordTouchDown(ev)

                if (dragController.dragOperation != null) {
                    // Once interception returns true, this event never reaches onTouchEvent, so an
                    // ACTION_UP seen here has to drop here.
                    if (ev.actionMasked == MotionEvent.ACTION_UP) {
                        dragController.dropAt(ev.x.toInt(), ev.y.toInt())
                    }
                    return true
                }
            } else {
                return true
            }
        }
        return false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Laid out at (0, 0) at its measured size; moveDragView moves it with translation.
        dragview?.run {
            val lp = this.layoutParams as LayoutParams

            val childLeft = 0
            val childTop = 0
            this.layout(childLeft, childTop, childLeft + measuredWidth, childTop + measuredHeight)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (::dragController.isInitialized) {
            val dragController = dragController

            if (!dragController.dropAnimating) {
                dragController.recordTouchDown(ev)

                if (dragController.dragOperation != null) {
                    // Interceptors are asked on every event of an active drag and can cancel it.
                    if (dragController.dispatchTouchInterceptors(ev)) {
                        dragController.cancelDrag()
                    } else {
                        val action = ev.actionMasked
                        val x = ev.x.toInt()
                        val y = ev.y.toInt()

                        when (action) {
                            MotionEvent.ACTION_MOVE -> dragController.moveDragView(x, y)
                            MotionEvent.ACTION_UP -> dragController.dropAt(x, y)
                            MotionEvent.ACTION_CANCEL -> dragController.cancelDrag()
                        }
                    }

                    return true
                }
            } else {
                return true
            }
        }
        return false
    }

    override fun removeView(child: View) {
        super.removeView(child)
        if (child === dragview) {
            dragview = null
        }
    }

    class LayoutParams(width: Int, height: Int) : FrameLayout.LayoutParams(width, height)
}
