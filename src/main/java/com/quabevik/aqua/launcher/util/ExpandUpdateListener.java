/*
 * Per-frame listener that divides the animated Size2 by a scale moving from the expander's factor
 * back to 1, centres a rect of that size in the expanding image and sets it as the overlay's
 * bounds.
 */
package com.quabevik.aqua.launcher.util;

import android.animation.ValueAnimator;
import android.graphics.Rect;

public class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ImageExpander expander;

    public Rect rect;

    public ImageExpander.Size2 currentSize;

    public ExpandUpdateListener(ImageExpander expander) {
        this.expander = expander;
        this.rect = new Rect();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        currentSize = (ImageExpander.Size2) animation.getAnimatedValue();
        float fraction = animation.getAnimatedFraction();

        // Scale runs from the expanded factor back to 1
        currentSize.width /= (1.0f - expander.scaleX) * fraction + expander.scaleX;
        currentSize.height /= (1.0f - expander.scaleY) * fraction + expander.scaleY;

        rect.set(0, 0, currentSize.width, currentSize.height);
        // Integer halves of the spare space centre the rect: an image 300 wide and a width of 200
        // give an offset of 50.
        rect.offset((expander.expandingImage.getWidth() - currentSize.width)/2, (expander.expandingImage.getHeight() - currentSize.height)/2);
        expander.overlay.updateBounds(rect);
    }
}
