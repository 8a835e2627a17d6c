/*
 * Hosts one app widget on the launcher screen. A gesture detector fed from dispatchTouchEvent
 * turns long presses into long clicks. A layout listener broadcasts new on-screen bounds to the
 * widget provider, and onSizeChanged reports the widget's size in dp. RemoteViews updates are
 * dropped while the host held in widgetState is restarting.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AppWidgetItem
import timber.log.Timber

/**
 * updateAppWidget casts widgetState to LauncherAppWidgetHost, so any other WidgetTag makes that
 * call throw ClassCastException.
 */
class LauncherAppWidgetHostView(context: Context, val widgetState: WidgetTag) : AppWidgetHostView(context) {
    /**
     * Long press clears the pressed state before performing the long click, so the widget is not
     * left drawn as pressed while the long-click handler runs.
     */
    val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(ev: MotionEvent) {
            dispatchSetPressed(false)
            performLongClick()
        }

        override fun onDown(ev: MotionEvent): Boolean  = true
    })

    init {
        // Turns off double-tap detection, which the detector enables because
        // SimpleOnGestureListener also implements the double-tap callbacks.
        gestureDetector.setOnDoubleTapListener(null)
        // Tells the widget provider about the new on-screen bounds whenever the layout changes.
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // Last bounds sent; it starts as an empty Rect, so a first layout at 0,0,0,0 sends
            // nothing.
            private val bounds = Rect()
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (bounds.left == left && bounds.top == top && bounds.right == right && bounds.bottom == bottom) {
                    return
                }
                bounds.set(left, top, right, bottom)

                try {
                    val appWidgetId = appWidgetId
                    val appWidgetInfo = appWidgetInfo
                    // Sends only when the widget has a valid id or a known provider. The ordered
                    // broadcast is addressed to the provider component and carries the id and the
                    // new bounds.
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID || appWidgetInfo?.provider != null) {
                        context.sendOrderedBroadcast(Intent("com.quabevik.aqua.appwidget.CHANGE_SOURCE_BOUNDS").apply {
                            component = appWidgetInfo?.provider
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            sourceBounds = bounds
                        }, null)
                    }
                } catch (e: Exception) {
                    // Failures while reading widget state or broadcasting are logged and
                    // swallowed, so layout continues.
                    Timber.e(e)
                }
            }
        })
    }

    /**
     * The detector sees every event before normal dispatch, so a long press is detected even when
     * a child view consumes the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Reports the size in dp; if less than 16dp would remain inside the default padding,
        // the padding plus 16dp is reported instead.
        val item = tag
        // Only widget items with an assigned id are measured; other tags leave the provider's size
        // unreported.
        if (item is AppWidgetItem && item.appWidgetId != AppWidgetItem.APPWIDGET_ID_UNDEFINED) {
            val scale = resources.displayMetrics.density

            // Pixels to dp, truncated: 540px at density 3 gives 180dp.
            val preCalculatedWidth = (w/scale).toInt()
            val preCalculatedHeight = (h/scale).toInt()

            val padding = Rect()
            var paddingLeft = 0
            var paddingTop = 0
            var paddingRight = 0
            var paddingBottom = 0
            if (item is AppWidgetItem) {
                val padding = getDefaultPaddingForWidget(context, item.providerName, padding)
                paddingLeft = padding.left
                paddingTop = padding.top
                paddingRight = padding.right
                paddingBottom = padding.bottom
            } else {
                val resources = resources
                val defaultPaddingLeftId = resources.getIdentifier("default_app_widget_padding_left", "dimen", "android")
                val defaultPaddingTopId = resources.getIdentifier("default_app_widget_padding_top", "dimen", "android")
                val defaultPaddingRightId = resources.getIdentifier("default_app_widget_padding_right", "dimen", "android")
                val defaultPaddingBottomId = resources.getIdentifier("default_app_widget_padding_bottom", "dimen", "android")

                paddingLeft = if (defaultPaddingLeftId != 0) resources.getDimensionPixelSize(defaultPaddingLeftId)
                                else resources.getDimensionPixelSize(R.dimen.default_app_widget_padding_left)
                paddingTop = if (defaultPaddingTopId != 0) resources.getDimensionPixelSize(defaultPaddingTopId)
                                else resources.getDimensionPixelSize(R.dimen.default_app_widget_padding_top)
                paddingRight = if (defaultPaddingLeftId != 0) resources.getDimensionPixelSize(defaultPaddingRightId)
                                else resources.getDimensionPixelSize(R.dimen.default_app_widget_padding_right)
                paddingBottom = if (defaultPaddingLeftId != 0) resources.getDimensionPixelSize(defaultPaddingBottomId)
                                else resources.getDimensionPixelSize(R.dimen.default_app_widget_padding_bottom)
            }

            val paddingWidth = ((paddingLeft + paddingRight) / scale).toInt()
            val paddingHeight = ((paddingTop + paddingBottom) / scale).toInt()

            val contentWidth = preCalculatedWidth - paddingWidth
            val contentHeight = preCalculatedHeight - paddingHeight

            Timber.d("preCalculatedWidth : ${contentWidth} preCalculatedHeight : ${contentHeight}")


            var viewWidth = preCalculatedWidth
            var viewHeight = preCalculatedHeight
            val minimum = 16
            // Example: a height of 60px at density 2 is 30dp, and padding of 32px is 16dp. That
            // leaves 14dp of content, so 16 + 16 = 32dp is reported instead of 30.
            if (contentWidth < minimum) {
                viewWidth = paddingWidth + minimum
            }
            if (contentHeight < minimum) {
                viewHeight = paddingHeight + minimum
            }

            // The same size is given as both minimum and maximum, with no extra options bundle.
            updateAppWidgetSize(null, viewWidth, viewHeight, viewWidth, viewHeight)
        }
    }

    /**
     * While the host is restarting, incoming RemoteViews are dropped rather than applied.
     */
    override fun updateAppWidget(views: RemoteViews?) {
        if (!(widgetState as LauncherAppWidgetHost).restarting)
            super.updateAppWidget(views)
    }

    /**
     * If the base class cannot build layout params from the attributes, match_parent frame layout
     * params are returned and inflation does not fail.
     */
    override fun generateLayoutParams(attrs: AttributeSet): FrameLayout.LayoutParams  {
        try {
            return super.generateLayoutParams(attrs)
        } catch (e: UnsupportedOperationException) {
            Timber.w(e)
            return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Consuming every touch that reaches this view keeps the later events of the gesture coming
     * here, so they pass through dispatchTouchEvent and the detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true
}
