package com.quabevik.aqua.launcher.util.gesture;

import android.view.MotionEvent;

/**
 * A gesture detector fed with touch events: detectGesture returns true once the event completes a
 * gesture; cancel drops a gesture in progress.
 */
public interface Detector {
    boolean detectGesture(MotionEvent ev);

    void cancel();
}
