/*
 * Turns a single tap on a CustomPageIndicatorView into a page number for its gestureListener. It
 * walks the entries left to right from the left padding and picks the first zone reaching past the
 * tap. The tap is consumed even when no listener is set.
 */
package app.pageindicator

import android.view.GestureDetector
import android.view.MotionEvent
import com.quabevik.aqua.launcher.app.view.appdrawer.view.CustomPageIndicatorView

class PageIndicatorTapListener(val indicatorView: CustomPageIndicatorView) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (indicatorView.gestureListener == null) {
            return true
        }

        val x = e.x.toInt()
        var left = indicatorView.paddingLeft
        // Fallback when the walk ends with no match: a tap to the right of every zone selects the
        // last page.
        var index = indicatorView.pageCount - 1

        for (pageIndicator in indicatorView.pages) {
            val dot = pageIndicator.drawable
            val width = if (dot != null) dot.getIntrinsicWidth() else 0
            val leftX = left + width
            // Each zone ends halfway into the gap after its dot. With paddingLeft 10, dot width 20
            // and pageSpacing 8, the first zone ends at 34 and the second at 62, so x 40 selects
            // the second entry.
            val rightX = leftX + indicatorView.pageSpacing / 2
            // A -2 entry is taken without testing x, because reaching it means the tap lay past
            // every earlier zone.
            when (pageIndicator.index) {
                // -2 marks the next-page indicator, -1 the previous-page indicator
                -2 -> index = indicatorView.currentPage + 1
                else -> {
                    if (x < rightX) {
                        index = if (pageIndicator.index == -1) indicatorView.currentPage - 1 else pageIndicator.index
                    } else {
                        left += width + indicatorView.pageSpacing
                        continue
                    }
                }
            }
            break
        }

        indicatorView.gestureListener?.onPageSelected(index)

        return true
    }
}
