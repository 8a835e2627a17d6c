package com.quabevik.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The tab strip's horizontal scroller (viewpager_indicator.xml). It reports each scroll change to
 * the listener set with setOnScrollChangeListener(ScrollListener).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        default void onScrollChanged(CustomHorizontalScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }
    }

    private ScrollListener scrollListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
