/*
 * Owns a swipe handler and a multi-touch handler that call back into it through GestureDelegate
 * and TouchCallbackAdapter, with flags from launcher preferences deciding which GestureListener
 * actions fire. The constructor loads the flags before creating the handlers, and stop() cancels
 * both handlers just once.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;

import launcher.gesture.MultiTouchHandler;
import launcher.gesture.SwipeGestureHandler;
import launcher.gesture.TouchHandler;

public class TouchGestureController {
    public boolean cancelled = false;
    public Context context;
    public DelayedMessageHandler callbackHolder;
    public TouchGestureController.GestureListener listener;
    public TouchHandler primaryDetector;
    public TouchHandler secondaryDetector;
    public boolean suspended;

    /**
     * These defaults are replaced by loadSettings in the constructor, since field initializers run
     * before the constructor body.
     */
    public boolean swipeEnabled = true;
    public boolean tapEnabled = true;
    public boolean longPressEnabled = true;
    public boolean doubleTapEnabled = true;
    public boolean pinchEnabled = true;
    public boolean scrollEnabled = true;
    public boolean rotateEnabled = true;

    public interface GestureListener {

        void onTouchStart();

        void onSwipe();

        void onDoubleTapAction();

        void onTapAction();

        void onFlingAction();

        void onPinch();

        void onRotate();

        /** Two fingers swiped up together. */
        void onTwoFingerSwipeUp();

        /** The scale detector saw a pinch. */
        void onPinchIn();

    }

    public TouchGestureController(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;

        loadSettings();

        primaryDetector = new SwipeGestureHandler(this.context, new GestureDelegate(this));
        secondaryDetector = new MultiTouchHandler(this.context, new TouchCallbackAdapter(this));
        callbackHolder = new DelayedMessageHandler();
        callbackHolder.listener = new DismissForwarder(this);
    }

    public void stop() {
        if (cancelled)
            return;
        cancelled = true;

        primaryDetector.cancel();
        secondaryDetector.cancel();
    }

    /**
     * GestureDelegate reads these flags on each event, so calling this again takes effect on the
     * next gesture.
     */
    public void loadSettings() {
        swipeEnabled = LauncherPrefsKeys.gestureEnabled.getValue(context);
        // tapEnabled takes the up-glide preference and gates onSwipeUp in GestureDelegate, while
        // longPressEnabled takes the down-glide preference and gates onSwipeDown.
        tapEnabled = LauncherPrefsKeys.gestureUpGlideEnabled.getValue(context);
        longPressEnabled = LauncherPrefsKeys.gestureDownGlideEnabled.getValue(context);
        doubleTapEnabled = LauncherPrefsKeys.gestureDoubleTouchEnabled.getValue(context);
        pinchEnabled = LauncherPrefsKeys.gestureTwoFingerHorizontalGlideEnabled.getValue(context);
        scrollEnabled = LauncherPrefsKeys.gestureTwoFingerUpGlideEnabled.getValue(context);
        rotateEnabled = LauncherPrefsKeys.gestureTwoFingerDownGlideEnabled.getValue(context);
    }

}
