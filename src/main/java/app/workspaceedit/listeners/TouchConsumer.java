/*
 * Swallows touches on whatever view it is attached to. Two shared instances, with kinds 0 and 1,
 * return the same result.
 */
package app.workspaceedit.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    /**
     * Each one is shared and holds no state, so one instance can serve any number of views.
     */
    public static final TouchConsumer ACTION_CONSUMER;
    public static final TouchConsumer GALLERY_CONSUMER;
    public final int kind;

    static {
        ACTION_CONSUMER = new TouchConsumer(0);
        GALLERY_CONSUMER = new TouchConsumer(1);
    }

    public TouchConsumer(int kind) {
        this.kind = kind;
    }

    // Every touch is consumed so it doesn't reach the views below.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result;
        switch(this.kind) {
            case 0: {
                result = true;
                break;
            }
            default: {
                result = true;
            }
        }

        return result;
    }
}
