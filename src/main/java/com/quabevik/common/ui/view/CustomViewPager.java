/*
 * A ViewPager whose touch handling can be switched off, whose state restore can skip its own saved
 * state, and which keeps a ViewPagerIndicator wired to it. The indicator's PagerListener receives
 * the page events, and any other page listener is chained behind it as a delegate. Swapping
 * adapters moves the indicator's data set observer from the old adapter to the new one. Through
 * reflection it also reads ViewPager's private scroller and calls its private scrollToItem, so
 * that a direct setScrollX is followed by repositioning on the current item.
 */
package com.quabevik.common.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import logging.ErrorLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import androidx.viewpager.widget.PagerAdapter;

public class CustomViewPager extends ViewPager {

    public ViewPagerIndicator.PagerListener indicatorListener;
    public Scroller scroller;
    /**
     * Modes 1 and 2 settle touches without ViewPager, and any other value hands them to ViewPager,
     * so the default of 2 leaves the pager unswipeable until setTouchIntercept changes it.
     */
    public int touchInterceptMode = 2;
    public boolean useRestoreState = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads ViewPager's internal scroller through reflection
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            // If this fails, scroller stays null, and that only turns off the extra repositioning
            // in setScrollX.
            scroller = (Scroller) f.get(this);
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (touchInterceptMode) {
            case 1: // consume every touch
                return true;

            case 2: // ignore every touch
                return false;

            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // With useRestoreState false, a SavedState is not applied itself; only its super state is
        // passed up. Any other state type is always restored unchanged.
        if (useRestoreState || !(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            super.onRestoreInstanceState(((SavedState)state).getSuperState());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (touchInterceptMode) {
            case 1: // consume every touch
                return true;

            case 2: // ignore every touch
                return false;

            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // The old adapter is found through the indicator's weak reference and unregistered before
        // the new one registers, so the indicator never observes two adapters; a null adapter
        // leaves it observing none.
        if (indicatorListener != null) {
            ViewPagerIndicator indicator = indicatorListener.getIndicator();
            WeakReference<PagerAdapter> adapterRef = indicator.adapterRef;
            PagerAdapter oldAdapter = null;
            if (adapterRef != null) {
                oldAdapter = adapterRef.get();
            }
            if (oldAdapter != null) {
                oldAdapter.unregisterDataSetObserver(indicator.pagerListener);
                indicator.adapterRef = null;
            }
            if (adapter != null) {
                adapter.registerDataSetObserver(indicator.pagerListener);
                indicator.adapterRef = new WeakReference<PagerAdapter>(adapter);
            }

            // Titles are rebuilt only once the indicator has its pager set.
            if (indicator.viewPager != null) {
                indicator.populateTitles(adapter);
                indicator.requestLayout();
            }
        }
    }

    public void setIndicatorPagerListener(ViewPagerIndicator.PagerListener indicatorListener) {
        this.indicatorListener = indicatorListener;
        // This registers directly on ViewPager because this class's own setOnPageChangeListener no
        // longer registers anything.
        super.setOnPageChangeListener(indicatorListener);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // A later listener becomes the indicator's delegate instead of replacing it. If this runs
        // before setIndicatorPagerListener, the listener is dropped, so that call must come first.
        if (indicatorListener != null)
            indicatorListener.delegateListener = listener;
    }

    @Override
    public void setScrollX(int value) {
        super.setScrollX(value);
        // This runs only when no scroll animation is in progress, so a running smooth scroll is
        // not cut short.
        if (scroller != null && scroller.isFinished()) {
            // Invokes ViewPager's internal method scrollToItem for the current item through reflection
            try {
                Class<?>[] paramTypes = new Class<?>[]{int.class, boolean.class, int.class, boolean.class};
                Method m = ViewPager.class.getDeclaredMethod("scrollToItem", paramTypes);
                m.setAccessible(true);
                m.invoke(this, getCurrentItem(), false, 0, false);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    public void setTouchIntercept(int value) {
        touchInterceptMode = value;
    }

    public void setUseRestoreInstanceState(boolean b) {
        this.useRestoreState = b;
    }

}
