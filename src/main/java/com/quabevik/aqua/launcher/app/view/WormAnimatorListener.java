package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Loops the worm: each finished pass starts the next one, until a cancel (the view was hidden or
 * detached) marks the view stopped.
 */
public final class WormAnimatorListener extends AnimatorListenerAdapter {
    private final WormProgressView view;

    public WormAnimatorListener(WormProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.stopped = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancel also ends the set; only a pass that ran to its end starts the next one.
        if (!view.stopped && view.isShown()) {
            animation.start();
        }
    }
}
