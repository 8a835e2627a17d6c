/*
 * Touch listener that swallows touches. onTouch returns true for every kind, so Android treats
 * each event as consumed, and the view's own touch handling and click listeners never receive it.
 */
package com.quabevik.aqua.launcher.app;

import android.view.MotionEvent;
import android.view.View;

import com.quabevik.aqua.launcher.app.wallpaper.WallpaperDetailFragment;

public final class ConsumeTouchListener implements View.OnTouchListener {
    /**
     * Shared instances for kinds 0, 1 and 2. Every kind behaves the same, so any of them can be
     * set on any number of views.
     */
    public static final ConsumeTouchListener CONSUME_TOUCH_FIRST = new ConsumeTouchListener(0);
    public static final ConsumeTouchListener CONSUME_TOUCH_SECOND = new ConsumeTouchListener(1);
    public static final ConsumeTouchListener CONSUME_TOUCH_THIRD = new ConsumeTouchListener(2);
    public final int kind;

    public ConsumeTouchListener(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Kinds other than 0 and 1 take the default branch, which also returns true.
        switch (this.kind) {
            case 0:
                int transitionDuration = PanelSelectionController.TRANSITION_DURATION;
                return true;
            case 1:
                int transitionDuration2 = PanelSelectionController.TRANSITION_DURATION;
                return true;
            default:
                return true;
        }
    }
}
