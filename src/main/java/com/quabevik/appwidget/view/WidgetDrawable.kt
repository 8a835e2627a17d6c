/*
 * Draws a widget's objects onto a canvas and reports which object lies at a point. draw renders
 * every AbsObjectData in list order and then the focus object's frame and anchor on top.
 * findObjectAt walks the same list backwards, so the object drawn last is the first one hit. A
 * null widget draws nothing and hits nothing.
 */
package com.quabevik.appwidget.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.quabevik.appwidget.`object`.AbsObjectData
import com.quabevik.appwidget.`object`.WidgetData

class WidgetDrawable(val widget: WidgetData?) : Drawable() {
    @JvmField
    var alpha: Int = 255

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    /**
     * Frees the widget's resources and does nothing without a widget.
     */
    fun releaseResources() {
        if (widget != null) {
            widget.deleteResorce()
        }
    }

    override fun setColorFilter(cf: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        // Alpha 255 or more reports OPAQUE; for example, 254 reports TRANSLUCENT.
        return if (this.alpha >= 255) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT
    }

    override fun draw(canvas: Canvas) {
        drawObjects(canvas, false)
    }

    /**
     * hideRemoteView is passed unchanged to every object's draw, and draw itself always passes
     * false.
     */
    fun drawObjects(canvas: Canvas, hideRemoteView: Boolean) {
        if (widget == null) return

        widget.data<com.quabevik.appwidget.`object`.AbsObjectData>(com.quabevik.appwidget.`object`.AbsObjectData::class.java)
            .forEach { data -> data.draw(canvas, hideRemoteView) }

        //draw focus, anchor
        widget.getFocusData()?.apply {
            drawFocus(canvas)
            drawAnchor(canvas)
        }
    }

    fun findObjectAt(x: Int, y: Int): AbsObjectData? {
        if (widget == null) return null

        // Outside the bounds: an x or y below 0, or one equal to width or height, hits nothing.
        if (x < 0 || x >= widget.width || y < 0 || y >= widget.height) return null

        // Example: if two overlapping objects at indices 0 and 1 both pass hitTest, index 1 is
        // returned, since it is drawn over index 0.
        for (i in widget.dataCount - 1 downTo 0) { // topmost object first
            val data = widget.getDataAt(i)
            if (data.hitTest(x, y)) {
                return data
            }
        }

        return null
    }
}
