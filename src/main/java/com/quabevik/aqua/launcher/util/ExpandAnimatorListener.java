/*
 * Animator listener for the timeline image expansion: when the animation starts it installs an
 * ActivityActionDelegate as the detail view's action listener, shows that view and fades its
 * background, bottom container and close button to full opacity. Everything is reached through the
 * given ImageExpander, whose target must be a TimelineExpandCallback.
 */
package com.quabevik.aqua.launcher.util;

import android.animation.Animator;
import android.view.View;

import ads.banner.MiscUtils;

import com.quabevik.aqua.launcher.app.homepacktimeline.ActivityActionDelegate;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineDetailView;
import com.quabevik.aqua.launcher.app.homepacktimeline.TimelineExpandCallback;

import java.util.Objects;

public class ExpandAnimatorListener implements Animator.AnimatorListener {
    public final ImageExpander expander;

    public ExpandAnimatorListener(ImageExpander expander) {
        this.expander = expander;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Does nothing beyond throwing NullPointerException when the expander has no target.
        Objects.requireNonNull(expander.expandTarget);
    }

    @Override public void onAnimationStart(Animator animation) {
        // Any other ExpandTarget type fails here with a ClassCastException.
        TimelineExpandCallback timelineExpandCallback = (TimelineExpandCallback) expander.expandTarget;
        FenrevioTimelineDetailView detailView = timelineExpandCallback.activity.detailView;
        ActivityActionDelegate delegate = new ActivityActionDelegate(timelineExpandCallback);
        detailView.actionListener = delegate;
        detailView.setVisibility(View.VISIBLE);
        MiscUtils.fadeView(detailView.background, 1.0f);
        MiscUtils.fadeView(detailView.bottomContainer, 1.0f);
        MiscUtils.fadeView(detailView.closeButton, 1.0f);
    }

    @Override public void onAnimationCancel(Animator animation) { }
    @Override public void onAnimationRepeat(Animator animation) { }
}
