/*
 * Turns raw touch events into launcher gesture callbacks, gated by per-gesture switches in
 * HomePrefs. detectGesture offers each event to the multi-touch detector first and then to the
 * single-touch detector. Each detector listener forwards to the LauncherGestureListener and
 * returns true only when its switch is on; zoom-out has no switch. After a detection, the
 * following events are swallowed until an Alarm fires GESTURE_RESET_TIMEOUT ms later and resets
 * the state. cancelGesture stops both detectors and blocks detection until the next ACTION_DOWN.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.view.MotionEvent;

import com.quabevik.aqua.launcher.util.gesture.Detector;
import com.quabevik.aqua.launcher.util.gesture.MultiTouchGestureDetector;
import com.quabevik.aqua.launcher.util.gesture.SingleTouchGestureDetector;

/**
 * <pre>
 * Detect the gesture from user's MotionEvent
 * </pre>
 *
 */
public class LauncherGestureManager {
    /**
     * In milliseconds: one second after a detection, the detected state is cleared by the alarm.
     */
    private static final long GESTURE_RESET_TIMEOUT = 1000;

    public interface LauncherGestureListener {
        void onZoomOut();
        void onGlideTwoFingerHorizontally();
        void onGlideUpTwoFinger();
        void onGlideDownTwoFinger();
        void onFlingUp();
        void onFlingDown();
        void onDoubleTap();
    }
    private LauncherGestureListener onGestureListener;
    private Detector singleTouchGestureDetector;
    private Detector multiTouchGestureDetector;
    private Context context;
    private Alarm alarm;
    /**
     * True from a detection until resetDetectedFlags runs; while set, detectGesture returns true
     * for every event without consulting the detectors.
     */
    private boolean isDetected;
    /**
     * Blocks detection after cancelGesture until the next ACTION_DOWN starts a new touch sequence.
     */
    private boolean canceled = false;
    private boolean dontSetResetAlarm = false;

    public LauncherGestureManager(Context context, LauncherGestureListener listener) {
        this.context = context;
        this.onGestureListener = listener;

        init();
    }

    private void init() {
        singleTouchGestureDetector = new SingleTouchGestureDetector(context, new SingleTouchGestureDetector.OnGestureListener() {
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2) {
                if (HomePrefs.GESTURE_UP_GLIDE_ENABLED.getValue(context)) {
                    onGestureListener.onFlingUp();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2) {
                return false;
            }

            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2) {
                return false;
            }

            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2) {
                if (HomePrefs.GESTURE_DOWN_GLIDE_ENABLED.getValue(context)) {
                    onGestureListener.onFlingDown();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (HomePrefs.GESTURE_DOUBLE_TOUCH_ENABLED.getValue(context)) {
                    onGestureListener.onDoubleTap();
                    return true;
                }
                return false;
            }
        });

        multiTouchGestureDetector = new MultiTouchGestureDetector(context, new MultiTouchGestureDetector.OnGestureListener() {
            // Zoom-out is forwarded unconditionally, unlike the other gestures, which each check
            // their own preference.
            @Override
            public boolean onZoomOut() {
                onGestureListener.onZoomOut();
                return true;
            }

            @Override
            public boolean onGlideUpTwoFinger() {
                if (HomePrefs.GESTURE_TWO_FINGER_UP_GLIDE_ENABLED.getValue(context)) {
                    onGestureListener.onGlideUpTwoFinger();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onGlideDownTwoFinger() {
                if (HomePrefs.GESTURE_TWO_FINGER_DOWN_GLIDE_ENABLED.getValue(context)) {
                    onGestureListener.onGlideDownTwoFinger();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onGlideTwoFingerHorizontally() {
                if (HomePrefs.GESTURE_TWO_FINGER_HORIZONTAL_GLIDE_ENABLED.getValue(context)) {
                    onGestureListener.onGlideTwoFingerHorizontally();
                    return true;
                }
                return false;
            }

            @Override
            public void onScale(float scale) {
            }
        });

        alarm = new Alarm();
        // On timeout the detected state ends even if no ACTION_UP arrived, and both detectors are
        // cancelled.
        alarm.setOnAlarmListener(new Alarm.OnAlarmListener() {
            @Override
            public void onAlarm(Alarm alarm) {
                resetDetectedFlags();
            }
        });
    }

    /**
     * Detect the gesture from user's MotionEvent
     */
    public boolean detectGesture(MotionEvent ev) {
        // With the master switch off, nothing is consumed and no state changes.
        if (!HomePrefs.GESTURE_ENABLED.getValue(context)) return false;

        boolean ret = false;
        int action = ev.getActionMasked();

        // While a gesture is detected, every event returns true so the caller keeps consuming the
        // rest of that touch sequence.
        if (isDetected) {
            if (action == MotionEvent.ACTION_UP) {
                if (dontSetResetAlarm) {
                    dontSetResetAlarm = false;
                    resetDetectedFlags();
                }
            }
            ret = true;

        } else {
            // Cancellation lasts only for the current touch sequence. For example, after
            // cancelGesture during a move, the remaining MOVE and UP events return false, and the
            // next DOWN enables detection again.
            if (action == MotionEvent.ACTION_DOWN) {
                if (canceled) canceled = false;
            }
            
            if (!canceled) {
                dontSetResetAlarm = false;
                // The multi-touch detector runs first, so a two-finger gesture takes precedence;
                // the single-touch detector sees the event only when the multi-touch one returns
                // false.
                ret = multiTouchGestureDetector.detectGesture(ev);
                
                if (!ret) {
                    ret = singleTouchGestureDetector.detectGesture(ev);
                }
                
                if (ret) {
                    this.isDetected = true;
                    // Reset detected flags after GESTURE_RESET_TIMEOUT ms if it don't need to catch up the motion event
                    if (!dontSetResetAlarm)
                        this.alarm.setAlarm(GESTURE_RESET_TIMEOUT);
                }
            }
        }
        return ret;
    }

    /**
     * True while a detected gesture is still holding the event stream and its reset alarm has been
     * armed.
     */
    public boolean isNeedToCaptureMotionEvent() {
        return isDetected && !dontSetResetAlarm;
    }
    
    /**
     * Acts once per touch sequence: repeat calls do nothing until an ACTION_DOWN clears canceled.
     */
    public void cancelGesture() {
        if (!canceled) {
            canceled = true;
            singleTouchGestureDetector.cancel();
            multiTouchGestureDetector.cancel();
        }
    }

    /**
     * Resetting also cancels, so after the alarm fires the rest of that touch sequence returns
     * false until a new ACTION_DOWN.
     */
    private void resetDetectedFlags() {
        isDetected = false;
        cancelGesture();
    }
}
