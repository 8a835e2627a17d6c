/*
 * Computes a preview's top position from a fixed pixel offset, and also trims Crashlytics stack
 * traces to that same number of frames.
 */
package com.quabevik.aqua.launcher.app.brinelor.service

import com.quabevik.aqua.launcher.buzzhome.R
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy

class ViewTopPositionCalculator(
    private val topSpecialOffset: Int
) : StackTraceTrimmingStrategy {

    /**
     * Resolves the offset once, at construction, from the theme preview top special offset
     * dimension.
     */
    constructor(
        offsetProvider: (resId: Int) -> Int
    ) : this(offsetProvider(R.dimen.theme_preview_top_special_offset))

    fun calculateTopPosition(
        defaultPosition: Float,
        backgroundViewY: Float
    ): Float {
        // A negative background y counts as 0. With offset 40 and default 100, a background at 30
        // gives 90, which is below the default, so 100 is returned. A background at 80 gives 140.
        val position = (if (backgroundViewY > 0f) backgroundViewY else 0f) + defaultPosition - topSpecialOffset
        return if (position < defaultPosition) defaultPosition else position
    }

    // Keeps the first and last frames of a trace longer than the limit, dropping the middle.
    override fun getTrimmedStackTrace(stackTrace: Array<StackTraceElement>): Array<out StackTraceElement?> {
        val traceSize = stackTrace.size
        return if (traceSize <= topSpecialOffset) stackTrace else {
            // With an offset of 5, start is 2 and end is 3, so the first 3 frames and the last 2
            // frames are kept.
            val start = topSpecialOffset / 2
            val end = topSpecialOffset - start
            arrayOfNulls<StackTraceElement>(topSpecialOffset).also {
                System.arraycopy(stackTrace, 0, it, 0, end)
                System.arraycopy(stackTrace, traceSize - start, it, end, start)
            }
        }

    }
}
