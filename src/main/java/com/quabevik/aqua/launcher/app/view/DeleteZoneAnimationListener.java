/*
 * Slides the delete zone vertically while a float animator runs, moving it by a fraction of its
 * own height up or down. When visibilityState is 0, the fraction is reversed so the same animator
 * slides the zone back.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.ValueAnimator;

public final class DeleteZoneAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final DeleteZone deleteZone;
    public final boolean slideUp;

    public DeleteZoneAnimationListener(DeleteZone deleteZone, boolean slideUp) {
        this.deleteZone = deleteZone;
        this.slideUp = slideUp;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        DeleteZone deleteZone = this.deleteZone;
        boolean slideUp = this.slideUp;

        // With a height of 120 and a value of 0.25, sliding up gives -30. If visibilityState is 0,
        // the fraction becomes 0.75 and the result is -90.
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        if (deleteZone.visibilityState == 0) {
            fraction = 1.0f - fraction;
        }
        if (slideUp) {
            deleteZone.setTranslationY((-fraction) * ((float) deleteZone.getHeight()));
        } else {
            deleteZone.setTranslationY(fraction * ((float) deleteZone.getHeight()));
        }
    }
}
