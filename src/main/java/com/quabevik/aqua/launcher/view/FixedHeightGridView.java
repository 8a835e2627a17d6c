/*
 * A GridView that, when its height is wrap_content, measures against an almost unlimited bound so
 * that it takes the full height of all its rows.
 */
package com.quabevik.aqua.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class FixedHeightGridView extends GridView {

    public FixedHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        ViewGroup.LayoutParams params =  getLayoutParams();
        // Shifting by two keeps the size clear of the top two bits, where a MeasureSpec stores its
        // mode.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
             // Measure with a very large bound so every row is laid out
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        } 

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
