/*
 * Acts as an inert page in the pager popup: it reports a fixed load status, ignores reload,
 * activation and hide calls, refuses scrolling in every direction and consumes all touches. A
 * load-complete listener can be stored through the page-child setter.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AppNoneChildView extends LinearLayout implements PagerContainerPopupView.ScrollableChild, PagerContainerPopupView.PageChild {
    public PagerContainerPopupView.LoadCompleteListener childLoadListener;

    public int getLoadStatus() {
        return 3;
    }

    @Override
    public void reload() {
    }

    @Override
    public void setOnChildLoadCompleteListener(PagerContainerPopupView.LoadCompleteListener loadCompleteListener) {
        this.childLoadListener = loadCompleteListener;
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onPageShown() {
        PagerContainerPopupView.LoadCompleteListener loadCompleteListener = this.childLoadListener;
        if (loadCompleteListener != null) {
        }
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public boolean canScroll(int direction) {
        // The direction is ignored, so this page never claims a scroll of its own.
        return false;
    }

    public AppNoneChildView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true marks each touch as handled here, so it is not passed up to the parent's
        // own touch handling.
        return true;
    }
}
