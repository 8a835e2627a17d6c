/*
 * Stands in for another drawable, keeping its own alpha, color filter and bounds and pushing all
 * three onto the wrapped drawable whenever one of them changes. Assigning wrapped directly pushes
 * nothing until the next updateBounds, setAlpha or setColorFilter call, and without a wrapped
 * drawable nothing is drawn.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
    public final Rect bounds = new Rect();
    public Drawable wrapped;
    public int alpha = 255;
    public ColorFilter colorFilter;

    /**
     * These bounds are kept apart from the Drawable's own bounds, which this method does not
     * change.
     */
    public void updateBounds(Rect newBounds) {
        bounds.set(newBounds);
        applyState();
    }

    public final void applyState() {
        if (wrapped == null)
            return;

        wrapped.setAlpha(alpha);
        wrapped.setColorFilter(colorFilter);
        wrapped.setBounds(bounds);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped == null)
            return;

        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
        applyState();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        applyState();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the wrapper takes whatever bounds it is given.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }
}
