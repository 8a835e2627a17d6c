/*
 * Common contract for gesture handlers: take each touch event, and abandon the current gesture.
 */
package launcher.gesture;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouchEvent(MotionEvent ev);
    void cancel();
}
