package app.workspaceedit.listeners;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves two views horizontally in opposite directions as the animated value goes from 0 to 1.
 */
public final class SlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View leftView;
    public final View rightView;
    public final boolean slideLeft;

    public SlideAnimationListener(View leftView, View rightView, boolean slideLeft) {
        super();
        this.leftView = leftView;
        this.rightView = rightView;
        this.slideLeft = slideLeft;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        View leftView = this.leftView;
        View rightView = this.rightView;
        boolean slideLeft = this.slideLeft;
        float value = (Float) valueAnimator.getAnimatedValue();
        // When slideLeft is true, the left view goes from −width to 0 and the right view from 0 to
        // +width. With a width of 400 and a value of 0.25, they are at −300 and 100.
        float left = -leftView.getWidth() * (1 - value);
        float right = rightView.getWidth() * value;
        // When slideLeft is false, the signs flip: the left view goes from +width to 0 and the
        // right view from 0 to −width.
        if (!slideLeft) {
            left = leftView.getWidth() * (1 - value);
            right = -(rightView.getWidth() * value);
        }

        leftView.setTranslationX(left);
        rightView.setTranslationX(right);
    }


}
