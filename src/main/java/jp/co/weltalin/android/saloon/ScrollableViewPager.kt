/*
 * Makes the pager as tall as its tallest child: it first measures every child with unbounded
 * height, then passes that height to ViewPager as an exact size.
 */
package jp.co.weltalin.android.saloon

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * コンテンツ要素の高さにフィットするViewPager
 */
class ScrollableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (height < child.measuredHeight) {
                height = child.measuredHeight
            }
        }
        // With no children, height stays 0 and the pager measures zero tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
