/*
 * Turns swipe callbacks into controller listener actions, each gated by one of the controller's
 * preference flags; it returns true only when an action ran, and left and right swipes are never
 * handled.
 */
package com.quabevik.aqua.launcher.app;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.quabevik.aqua.launcher.widget.TouchTimingConfig;
import launcher.gesture.SwipeGestureHandler;

public class GestureDelegate implements SwipeGestureHandler.SwipeCallback {

    public final TouchGestureController controller;

    public GestureDelegate(TouchGestureController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onSwipeDown(MotionEvent firstMove, MotionEvent nextMove) {
        // Downward swipes are gated by longPressEnabled, which loadSettings fills from the
        // down-glide preference.
        if (this.controller.longPressEnabled) {
            this.controller.listener.onFlingAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onSwipeUp(MotionEvent firstMove, MotionEvent nextMove) {
        if (this.controller.tapEnabled) {
            this.controller.listener.onTapAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent tapUp) {
        // 직전 터치 이후 일정 시간 안의 더블탭은 무시한다
        if (SystemClock.elapsedRealtime() - TouchTimingConfig.INSTANCE.getLastTapTime() <= TouchTimingConfig.INSTANCE.getDOUBLE_TAP_TIMEOUT()) {
            // For example, with a last tap at 1000 ms, a timeout of 300 ms and now at 1250 ms, 250
            // ≤ 300, so the double tap is dropped.
            return false;
        }
        if (this.controller.doubleTapEnabled) {
            this.controller.listener.onDoubleTapAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onSwipeLeft(MotionEvent firstMove, MotionEvent nextMove) {
        return false;
    }

    @Override
    public boolean onSwipeRight(MotionEvent firstMove, MotionEvent nextMove) {
        return false;
    }
}
