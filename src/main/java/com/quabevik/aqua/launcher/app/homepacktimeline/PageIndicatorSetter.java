/*
 * Attaches the page indicator, found by id in the paged view's parent, to the paged view. It must
 * run after the view has a parent, or the lookup on that parent throws.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.view.View;

import com.quabevik.aqua.launcher.view.PageIndicatorView;

public final class PageIndicatorSetter implements Runnable {
    public final FenrevioTimelinePagedView pagedView;
    public final int indicatorId;

    public PageIndicatorSetter(FenrevioTimelinePagedView pagedView, int indicatorId) {
        this.pagedView = pagedView;
        this.indicatorId = indicatorId;
    }

    @Override
    public final void run() {
        // The indicator lives in the paged view's parent layout
        pagedView.setPageIndicatorView((PageIndicatorView) ((View) pagedView.getParent()).findViewById(indicatorId));
    }
}
