/*
 * Holds the controller for MultiTouchHandler and declares no callback methods of its own.
 */
package com.quabevik.aqua.launcher.app;

import launcher.gesture.MultiTouchHandler;

public class TouchCallbackAdapter implements MultiTouchHandler.MultiTouchCallback {

    public final TouchGestureController controller;

    public TouchCallbackAdapter(TouchGestureController controller) {
        this.controller = controller;
    }
}
