package com.quabevik.aqua.launcher.app.homepacktimeline;

import com.quabevik.aqua.launcher.util.ImageExpander;

/**
 * Expand target carrying the activity, paged view and item whose image is expanded;
 * FenrevioTimelineTask creates one per expand.
 */
public class TimelineExpandCallback implements ImageExpander.ExpandTarget {
    public final FenrevioTimelineActivity activity;
    public final FenrevioTimelinePagedView pagedView;
    public final FenrevioItem holder;

    public TimelineExpandCallback(FenrevioTimelineActivity activity, FenrevioTimelinePagedView pagedView, FenrevioItem holder) {
        this.activity = activity;
        this.pagedView = pagedView;
        this.holder = holder;
    }
}
