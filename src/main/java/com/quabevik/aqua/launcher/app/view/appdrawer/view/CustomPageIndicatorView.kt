/*
 * Draws a horizontal row of page dots, with the dot for currentPage using the current-page
 * drawable, and passes taps to a gesture detector. setPageCount and setCurrentPage store the
 * values, rebuild the pages list through updatePages and request a redraw. onDraw then places each
 * PageDot from left to right, and onMeasure sizes the view from the same drawables and spacing.
 * Drawables come from the styled attributes at construction; when one is missing, a 40x40 inset
 * oval is created once and cached in its field. enableMyTab is read only inside setPageCount, so
 * it must be set before the count.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PageIndicatorView
import geometry.OffsetMath
import app.pageindicator.PageIndicatorTapListener
import kotlin.math.max
import kotlin.math.min

class CustomPageIndicatorView(context: Context, attrs: AttributeSet?) : View(
    context, attrs, R.attr.pageIndicatorStyle
) {
    /**
     * Number of dots drawn, which counts the extra dot when enableMyTab is on, so it can be one
     * more than the count passed to setPageCount.
     */
    @JvmField var pageCount = 0
    /**
     * Starts at -1, which matches no index in updatePages, so every dot uses the normal drawable
     * until setCurrentPage is called.
     */
    @JvmField var currentPage = -1
    var pageSpacing = 0
    private var currentPageDrawable: Drawable? = null
    private var normalPageDrawable: Drawable? = null
    val pages = mutableListOf<PageDot>()
    var gestureListener: PageIndicatorView.OnPageSelectedListener? = null
    private var gestureDetector: GestureDetector? = null

    init {
        // Long press is turned off, so only the other gestures reach PageIndicatorTapListener,
        // which is given this view.
        gestureDetector = GestureDetector(context, PageIndicatorTapListener(this)).apply {
            setIsLongpressEnabled(false)
        }

        // The array is recycled once the four drawables are read.
        context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, R.attr.pageIndicatorStyle, 0).apply {
            // A missing attribute gives null here, and the OrDefault helpers then build a default
            // drawable. During init pageCount is still 0, so each updatePages call below builds an
            // empty list.
            setNormalPageDrawable(getDrawable(R.styleable.PageIndicatorView_normalPageDrawable))
            setCurrentPageDrawable(getDrawable(R.styleable.PageIndicatorView_currentPageDrawable))
            setMoreLeftDrawable(getDrawable(R.styleable.PageIndicatorView_moreLeftDrawable))
            setMoreRightDrawable(getDrawable(R.styleable.PageIndicatorView_moreRightDrawable))
            // The spacing comes from a dimension resource, not from the styled attributes.
            pageSpacing = this@CustomPageIndicatorView.resources.getDimensionPixelSize(R.dimen.custom_indicator_spacing)
            recycle()
        }
    }

    fun setPageCount(count: Int) {
        // The "my tab" page adds one extra dot when enabled
        pageCount = count + (if (enableMyTab) 1 else 0)
        updatePages()
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        updatePages()
        invalidate()
    }

    /**
     * The oval is 30x30 with a 5 px inset on each side, so the InsetDrawable reports 40x40. It is
     * stored in the field, so later calls return the same instance.
     */
    private fun currentDrawableOrDefault(): Drawable =
        currentPageDrawable ?: ShapeDrawable(OvalShape()).apply {
            paint.color = Color.YELLOW
            intrinsicWidth = 30
            intrinsicHeight = 30
        }.let { InsetDrawable(it, 5) }.also {
            currentPageDrawable = it
        }

    private fun normalDrawableOrDefault(): Drawable =
        normalPageDrawable ?: ShapeDrawable(OvalShape()).apply {
            paint.color = Color.GRAY
            intrinsicWidth = 30
            intrinsicHeight = 30
        }.let { InsetDrawable(it, 5) }.also {
            normalPageDrawable = it
        }


    /**
     * Each setter rebuilds the dots and requests a new layout, because the drawable sizes feed
     * onMeasure.
     */
    private fun setCurrentPageDrawable(drawable: Drawable?) {
        currentPageDrawable = drawable
        updatePages()
        requestLayout()
        invalidate()
    }

    private fun setMoreLeftDrawable(drawable: Drawable?) {
        updatePages()
        requestLayout()
        invalidate()
    }

    private fun setMoreRightDrawable(drawable: Drawable?) {
        updatePages()
        requestLayout()
        invalidate()
    }

    private fun setNormalPageDrawable(drawable: Drawable?) {
        normalPageDrawable = drawable
        updatePages()
        requestLayout()
        invalidate()
    }


    fun setOnGestureListener(pageSelectedListener: PageIndicatorView.OnPageSelectedListener?) {
        gestureListener = pageSelectedListener
    }


    /**
     * Every dot except the current one points at the same normal drawable instance. This is why
     * onDraw sets the bounds right before each draw call.
     */
    fun updatePages() {
        pages.clear()

        val current = currentDrawableOrDefault()
        val normal = normalDrawableOrDefault()

        for (i in 0 until pageCount) {
            val page = PageDot()

            if (i == currentPage) {
                page.drawable = current
            } else {
                page.drawable = normal
            }

            page.index = i
            pages.add(page)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        // Each dot is shifted right by half the spacing. x then moves on
        // by the dot width plus the spacing.
        val half = pageSpacing / 2
        var x = paddingLeft
        val top = paddingTop
        // This local hides the view's height property and holds only the space inside the padding.
        val height = height - paddingTop - paddingBottom

        for (i in pages.indices) {
            val page = pages[i]
            val d = page.drawable
            // A dot with no drawable counts as 0 wide, so x moves on by pageSpacing alone.
            val dw = d?.intrinsicWidth ?: 0
            val dh = d?.intrinsicHeight ?: 0
            val dy = OffsetMath.divideOffset(height, dh, 2, top)
            // Example: with pageSpacing 8 and paddingLeft 0, the first 40-wide dot spans 4 to 44,
            // x becomes 48, and the second dot spans 52 to 92.
            val dxa = x + half
            if (d != null) {
                d.setBounds(dxa, dy, dxa + dw, dy + dh)
            }
            d?.draw(canvas)
            x += dw + pageSpacing
        }
    }

    /**
     * Only modes other than EXACTLY compute a size. AT_MOST caps the wanted size at the given
     * size, and UNSPECIFIED uses the wanted size as it is.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var wanted: Int
        var wantedWidth = MeasureSpec.getSize(widthMeasureSpec)
        val wantedWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        var wantedHeight = MeasureSpec.getSize(heightMeasureSpec)
        val wantedHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Calculate the width according the views for the pages
        if (wantedWidthMode != MeasureSpec.EXACTLY) {
            val normal = normalDrawableOrDefault()
            // Only the normal drawable's width is used. As written, 4 default dots with spacing 8
            // give 160 + 32 - 1 = 191, plus padding.
            wanted = normal.intrinsicWidth * pageCount + pageSpacing * pageCount - 1 + paddingLeft + paddingRight
            wantedWidth = if (wantedWidthMode == MeasureSpec.AT_MOST) min(wanted, wantedWidth) else wanted
        }

        if (wantedHeightMode != MeasureSpec.EXACTLY) {
            val normal = normalDrawableOrDefault()
            val current = currentDrawableOrDefault()

            // The taller of the two drawables sets the height, so the current dot fits even if it
            // is bigger.
            wanted = max(normal.intrinsicHeight, current.intrinsicHeight) + paddingTop + paddingBottom
            wantedHeight = if (wantedHeightMode == MeasureSpec.AT_MOST) min(wanted, wantedHeight) else wanted
        }

        setMeasuredDimension(wantedWidth, wantedHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true takes every event, including ACTION_DOWN, so the view keeps getting the
        // rest of each gesture.
        if (event == null) return false
        gestureDetector?.onTouchEvent(event)
        return true
    }

    /**
     * Starts true. Other code reads it through isTouchable.
     */
    @JvmField var enableMyTab = true

    fun setEnableMyTab(enabled: Boolean) {
        enableMyTab = enabled
    }

    /** True while the extra "my tab" dot is on, so dot 0 stands for the Favorites tab. */
    val isTouchable: Boolean
        get() = enableMyTab

    /**
     * Holds one dot's drawable and its index, which equals its position in pages.
     */
    class PageDot {
        var drawable: Drawable? = null
        var index = 0
    }


}
