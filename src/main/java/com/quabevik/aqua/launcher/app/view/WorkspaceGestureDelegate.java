/*
 * Forwards double-tap and four-way swipe callbacks to whatever listener the workspace holds in its
 * gestureListener field. Each method reads that field anew on every event, so a listener set or
 * cleared later takes effect on the next gesture without rebuilding this delegate. With no
 * listener set, every callback returns false, leaving the event unconsumed.
 */
package com.quabevik.aqua.launcher.app.view;

import android.view.MotionEvent;

import launcher.gesture.SwipeGestureHandler;

public class WorkspaceGestureDelegate implements SwipeGestureHandler.SwipeCallback {

    public final WorkspaceView workspace;

    public WorkspaceGestureDelegate(WorkspaceView workspaceView) {
        this.workspace = workspaceView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        SwipeGestureHandler.SwipeCallback swipeCallback = this.workspace.gestureListener;
        // The listener's own return value decides whether the double tap counts as handled.
        return swipeCallback != null ? swipeCallback.onDoubleTap(motionEvent) : false;
    }

    @Override
    public boolean onSwipeDown(MotionEvent motionEvent, MotionEvent motionEvent2) {
        SwipeGestureHandler.SwipeCallback swipeCallback = this.workspace.gestureListener;
        if (swipeCallback != null) {
            // Both events are passed on unchanged and in the same order they arrived.
            return swipeCallback.onSwipeDown(motionEvent, motionEvent2);
        }
        return false;
    }

    @Override
    public boolean onSwipeLeft(MotionEvent motionEvent, MotionEvent motionEvent2) {
        SwipeGestureHandler.SwipeCallback swipeCallback = this.workspace.gestureListener;
        if (swipeCallback != null) {
            return swipeCallback.onSwipeLeft(motionEvent, motionEvent2);
        }
        return false;
    }

    @Override
    public boolean onSwipeRight(MotionEvent motionEvent, MotionEvent motionEvent2) {
        SwipeGestureHandler.SwipeCallback swipeCallback = this.workspace.gestureListener;
        if (swipeCallback != null) {
            return swipeCallback.onSwipeRight(motionEvent, motionEvent2);
        }
        return false;
    }

    @Override
    public boolean onSwipeUp(MotionEvent motionEvent, MotionEvent motionEvent2) {
        SwipeGestureHandler.SwipeCallback swipeCallback = this.workspace.gestureListener;
        if (swipeCallback != null) {
            return swipeCallback.onSwipeUp(motionEvent, motionEvent2);
        }
        return false;
    }
}
