/*
 * Update listener shared by all of a DropCellHighlighter's cell animators. Every animation frame
 * invalidates the host view so it redraws.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.animation.ValueAnimator;

public final class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DropCellHighlighter owner;

    public InvalidateUpdateListener(DropCellHighlighter owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        owner.host.invalidate();
    }
}
