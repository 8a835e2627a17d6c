/*
 * Implements the timeline activity's ActionListener by holding the TimelineExpandCallback passed
 * to its constructor.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

public class ActivityActionDelegate implements FenrevioTimelineActivity.ActionListener {
    public final TimelineExpandCallback callback;

    public ActivityActionDelegate(TimelineExpandCallback callback) {
        this.callback = callback;
    }
}
