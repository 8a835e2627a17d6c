/*
 * Touch listener that swallows every event it receives. Returning true means the view's own touch
 * handling does not run for those events. Four shared instances differ only in their stored mode.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE_0;
    public static final ConsumeTouchListener INSTANCE_1;
    public static final ConsumeTouchListener INSTANCE_2;
    public static final ConsumeTouchListener INSTANCE_3;
    public final int mode;
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Every mode consumes the touch
        return true;
    }
    
    static {
        INSTANCE_0 = new ConsumeTouchListener(0);
        INSTANCE_1 = new ConsumeTouchListener(1);
        INSTANCE_2 = new ConsumeTouchListener(2);
        INSTANCE_3 = new ConsumeTouchListener(3);
    }
    
    public ConsumeTouchListener(final int mode) {
        super();
        this.mode = mode;
    }
}
