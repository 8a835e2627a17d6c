/*
 * On a delayed-message timeout, clears the gesture controller's suspended flag and then stops the
 * controller, in that order.
 */
package com.quabevik.aqua.launcher.app;

public final class DismissForwarder implements DelayedMessageHandler.OnTimeoutListener {
    public final TouchGestureController target;

    @Override
    public final void onTimeout(final DelayedMessageHandler delayedMessageHandler) {
        target.suspended = false;
        target.stop();
    }

    public DismissForwarder(TouchGestureController target) {
        this.target = target;
    }
}
