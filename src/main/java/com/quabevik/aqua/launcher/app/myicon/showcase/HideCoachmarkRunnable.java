/*
 * Wraps the activity's dismissPopup in a Runnable, so that closing the popup can be posted or
 * scheduled.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

/** Hides the coachmark that is showing, if any. */
public class HideCoachmarkRunnable implements Runnable {
    public final ItemIconSelectActivity activity;
    public final int kind;

    public HideCoachmarkRunnable(ItemIconSelectActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.dismissPopup();
    }
}
