package com.quabevik.aqua.launcher.util.gesture;

import android.view.MotionEvent;

/**
 * A gesture detector fed one motion event at a time.
 */
public interface Detector {
    /**
     * Returns true when the event completes a gesture.
     */
    boolean detectGesture(MotionEvent ev);

    void cancel();
}
