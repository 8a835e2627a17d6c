/*
 * Drives ValueAnimator frames in two ways chosen by mode. Mode 0 feeds the animator's Integer
 * value to a Drawable's alpha and redraws the owning WorkspaceBlurLayerView. Any other mode moves
 * a View along a PathMeasure path and shrinks it near the end. Owner and target are cast on every
 * frame, so their types must match the mode.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.ValueAnimator;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;
    public final Object target;
    
    public AnimationUpdateListener(final Object owner, final Object target, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        switch (mode) {
            case 0: {
                final WorkspaceBlurLayerView workspaceBlurLayerView = (WorkspaceBlurLayerView) owner;
                final Drawable drawable = (Drawable) target;
                drawable.setAlpha((Integer) animator.getAnimatedValue());
                workspaceBlurLayerView.invalidate();
                break;
            }
            default: {
                final PathMeasure pathMeasure = (PathMeasure) owner;
                final View view = (View) target;
                // The animated fraction picks the point, not the animated value; at 0.5 the view
                // sits halfway along the path's length.
                final float n = animator.getAnimatedFraction();
                final float n2 = pathMeasure.getLength() * n;
                final float[] array = new float[2];
                // Only the position is read, since the tangent array is null. The coordinates
                // become the view's translation as they are.
                pathMeasure.getPosTan(n2, array, null);
                view.setTranslationX(array[0]);
                view.setTranslationY(array[1]);
                // Shrinks the view to nothing over the last 30% of the path
                final float n3 = (n - 0.7f) / 0.3f;
                // Worked values: fraction 0.85 gives 0.15 / 0.3 = 0.5, so scale 0.5. Fractions
                // below 0.7 clamp to 0 and keep full size, and fraction 1.0 gives scale 0.
                float n4;
                if (n3 < 0.0f) {
                    n4 = 0.0f;
                }
                else {
                    n4 = n3;
                    if (n3 > 1.0f) {
                        n4 = 1.0f;
                    }
                }
                view.setScaleX(1.0f - n4);
                view.setScaleY(1.0f - n4);
                break;
            }
        }
    }
}
