/*
 * Turns flings seen by a GestureDetector into four directional swipe callbacks and forwards double
 * taps, returning the callback's answer as whether the event was consumed. Every touch event goes
 * straight to the detector, which calls the inner listener; cancel sends it a synthetic CANCEL.
 */
package launcher.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureHandler implements TouchHandler {
    public SwipeCallback callback;
    public GestureDetector gestureDetector;
    public int swipeThreshold;
    public int screenHeight;
    public int screenWidth;

    public SwipeGestureHandler(Context context, SwipeCallback callback) {
        // Screen size is read once, here, and is used only to guess a fling's start point when no
        // down event is available.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        // The threshold is 10% of screen height and applies to horizontal flings too: on a
        // 2400-pixel-high screen, a fling must travel 240 pixels along some axis.
        swipeThreshold = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void cancel() {
        // The synthetic CANCEL makes the detector drop its in-progress gesture. The event is
        // recycled because obtain takes it from a pool.
        MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
        gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
    }

    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without a down event, assume the fling started at the screen edge opposite to its direction.
            float x1 = e1 != null ? e1.getX() : (Math.abs(velocityX) > Math.abs(velocityY) ? (velocityX > 0 ? 0 : screenWidth) : e2.getX());
            float y1 = e1 != null ? e1.getY() : (Math.abs(velocityX) > Math.abs(velocityY) ? e2.getY() : (velocityY > 0 ? 0 : screenHeight));
            float x2 = e2.getX();
            float y2 = e2.getY();
            float diffX = x2 - x1;
            float diffY = y2 - y1;
            boolean result = false;

            if (Math.abs(diffX) >= swipeThreshold || Math.abs(diffY) >= swipeThreshold) {
                double angle = Math.toDegrees(Math.atan2(Math.abs(diffY), Math.abs(diffX)));
                // The dominant axis sets the direction. A fling at exactly 45 degrees calls
                // nothing and returns false.
                if (angle > 45) {
                    if (diffY > 0) {
                        result = callback.onSwipeDown(e1, e2);
                    } else if (diffY < 0) {
                        result = callback.onSwipeUp(e1, e2);
                    }
                } else if (angle < 45) {
                    if (diffX > 0) {
                        result = callback.onSwipeRight(e1, e2);
                    } else if (diffX < 0) {
                        result = callback.onSwipeLeft(e1, e2);
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return callback.onDoubleTap(e);
        }
    }

    public interface SwipeCallback {
        boolean onSwipeRight(MotionEvent e1, MotionEvent e2);

        boolean onSwipeDown(MotionEvent e1, MotionEvent e2);

        boolean onSwipeLeft(MotionEvent e1, MotionEvent e2);

        boolean onSwipeUp(MotionEvent e1, MotionEvent e2);

        boolean onDoubleTap(MotionEvent e);
    }
}
