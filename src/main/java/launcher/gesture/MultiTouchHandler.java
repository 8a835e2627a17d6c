/*
 * Recognises two-finger gestures and reports them to the listener of the controller held by the
 * callback, which must be a TouchCallbackAdapter. POINTER_DOWN records where both pointers start.
 * Each two-pointer MOVE first decides whether both pointers have left their slop area, then sorts
 * the motion into horizontal or vertical and fires onPinch, onTwoFingerSwipeUp or onRotate when
 * the controller enables it. Events that have not completed a swipe also go to a
 * ScaleGestureDetector, whose listener flags a shrinking span so onPinchIn fires.
 */
package launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.quabevik.aqua.launcher.app.TouchCallbackAdapter;
import com.quabevik.aqua.launcher.app.TouchGestureController;

public class MultiTouchHandler implements TouchHandler {
    /**
     * These are static and shared by every instance, with -1 meaning not yet set. The first
     * constructor fills them, so touchSlop comes from the first Context seen.
     */
    public static int minSwipeDistance = -1;
    public static int touchSlop = -1;

    public boolean dragging = false;
    public boolean scaled;
    public boolean swipeHandled;
    public float startX0;
    public float startY0;
    public float startX1;
    public float startY1;

    public MultiTouchCallback callback;
    public ScaleGestureDetector scaleDetector;

    public MultiTouchHandler(Context context, MultiTouchCallback callback) {
        this.callback = callback;
        if (touchSlop == -1) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
        if (minSwipeDistance == -1) {
            minSwipeDistance = 50;
        }
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new second pointer resets the latch and drag state and stores pointers 0 and 1
                // as the baselines for later MOVE offsets.
                swipeHandled = false;
                dragging = false;
                startX0 = ev.getX(0);
                startY0 = ev.getY(0);
                startX1 = ev.getX(1);
                startY1 = ev.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe fires, later moves are skipped until the next DOWN, POINTER_DOWN or
                // CANCEL, so each listener callback runs at most once per gesture.
                if (ev.getPointerCount() == 2 && !swipeHandled) {
                    float x0 = ev.getX(0);
                    float y0 = ev.getY(0);
                    float x1 = ev.getX(1);
                    float y1 = ev.getY(1);
                    int differenceX0 = (int)(x0 - startX0);
                    int differenceY0 = (int)(y0 - startY0);
                    int differenceX1 = (int)(x1 - startX1);
                    int differenceY1 = (int)(y1 - startY1);

                    // Both pointers must leave their slop area before the gesture counts as a drag.
                    if (!dragging) {
                        // A pointer passes if its horizontal offset beats minSwipeDistance or its
                        // vertical offset beats touchSlop. With a slop of 20, pointer 0 moved by
                        // (60, 5) passes but pointer 1 moved by (30, 10) fails. Dragging then
                        // stays false and is tested again on the next MOVE.
                        boolean check0 = (Math.abs(differenceX0) > minSwipeDistance) || (Math.abs(differenceY0) > touchSlop);
                        boolean check1 = (Math.abs(differenceX1) > minSwipeDistance) || (Math.abs(differenceY1) > touchSlop);
                        dragging = check0 && check1;
                    }
                    if (dragging) {
                        float absDifferenceX0 = Math.abs(differenceX0);
                        float absDifferenceY0 = Math.abs(differenceY0);
                        float absDifferenceX1 = Math.abs(differenceX1);
                        float absDifferenceY1 = Math.abs(differenceY1);
                        boolean xCheck = absDifferenceX0 > minSwipeDistance && absDifferenceX1 > minSwipeDistance;
                        boolean yCheck = absDifferenceY0 > touchSlop && absDifferenceY1 > touchSlop;
                        // Angles come from atan2 of the absolute offsets, so below 45 degrees
                        // means mostly horizontal: offsets (80, 30) give about 20.6 degrees. A
                        // pointer at exactly 45 degrees fits neither branch.
                        if (xCheck && Math.toDegrees(Math.atan2(absDifferenceY0, absDifferenceX0)) < 45 && Math.toDegrees(Math.atan2(absDifferenceY1, absDifferenceX1)) < 45) {
                            TouchGestureController controller = ((TouchCallbackAdapter) callback).controller;
                            if (!controller.pinchEnabled) {
                                swipeHandled = false;
                            } else {
                                controller.listener.onPinch();
                                swipeHandled = true;
                            }
                        } else if (yCheck && Math.toDegrees(Math.atan2(absDifferenceY0, absDifferenceX0)) > 45 && Math.toDegrees(Math.atan2(absDifferenceY1, absDifferenceX1)) > 45) {
                            // Screen y grows downward, so negative offsets mean both fingers moved
                            // up. Fingers moving in opposite vertical directions fire nothing.
                            if (differenceY0 < 0 && differenceY1 < 0) {
                                TouchGestureController controller = ((TouchCallbackAdapter) callback).controller;
                                if (!controller.scrollEnabled) {
                                    swipeHandled = false;
                                } else {
                                    controller.listener.onTwoFingerSwipeUp();
                                    swipeHandled = true;
                                }
                            } else if (differenceY0 > 0 && differenceY1 > 0) {
                                TouchGestureController controller = ((TouchCallbackAdapter) callback).controller;
                                if (!controller.rotateEnabled) {
                                    swipeHandled = false;
                                } else {
                                    controller.listener.onRotate();
                                    swipeHandled = true;
                                }
                            } else {
                                swipeHandled = false;
                            }
                        } else {
                            swipeHandled = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                swipeHandled = false;
                break;
        }

        // The event reaches the scale detector only while no swipe has fired. scaled is cleared
        // first, so it reflects only this event's onScale calls.
        if (!swipeHandled) {
            scaled = false;
            scaleDetector.onTouchEvent(ev);
            if (scaled) {
                ((TouchCallbackAdapter) callback).controller.listener.onPinchIn();
                scaled = true;
            }
        }
        // The event counts as consumed if a swipe has fired in this gesture or a pinch-in was
        // flagged on this event.
        return swipeHandled || scaled;
    }

    @Override
    public void cancel() {
        // Running the synthetic CANCEL through onTouchEvent clears swipeHandled and ends any scale
        // gesture in progress. The event is recycled because obtain takes it from a pool.
        MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
        onTouchEvent(cancel);
        cancel.recycle();
    }

    public ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Fingers moved closer together by more than 10%: pinch-in.
            if (scaleFactor < 0.9f) {
                scaled = true;
            }
            // Returning true makes ScaleGestureDetector take the current span as its new
            // reference. Smaller changes return false, so the factor keeps accumulating from the
            // last accepted span and a slow pinch can still cross 0.9.
            return Math.abs(1.0f - scaleFactor) > 0.100000024f;
        }
    };

    public interface MultiTouchCallback {
    }
}
