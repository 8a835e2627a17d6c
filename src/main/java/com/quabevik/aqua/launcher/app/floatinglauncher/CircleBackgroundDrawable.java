/*
 * Draws a filled, shadowed circle with an optional inner drawable shrunk to 56% and centred inside
 * it. The circle colour switches between two entries of a colour array as the pressed state
 * changes. Sizes come from two dimension resources unless sizeFixed is false, in which case
 * onBoundsChange resizes everything to the bounds height and draw centres the circle on the
 * canvas. The inner drawable's invalidations reach this drawable through its callback role.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.libcore.R;

public class CircleBackgroundDrawable extends Drawable implements Drawable.Callback {
    private static final float DRAWABLE_SCALE = 0.56f;
    private Drawable drawable;
    private final Paint paint;
    /**
     * Index 0 is the normal colour and index 1 the pressed colour, so the array needs at least two
     * entries or a pressed state throws.
     */
    private final int[] circleBackgroundColor;

    private int circleWidth;
    private int circleHeight;
    private int drawingWidth;
    private int drawingHeight;
    /**
     * When true, sizes stay at the resource dimensions and drawing starts at the canvas origin;
     * when false, sizes follow the bounds and the circle is centred on the canvas.
     */
    private boolean sizeFixed;

    public CircleBackgroundDrawable(Context context, Drawable drawable, int[] circleBackgroundColor) {
        this(context, drawable, circleBackgroundColor, true);
    }

    public CircleBackgroundDrawable(Context context, Drawable drawable, int[] circleBackgroundColor, boolean sizeFixed) {
        this.drawable = drawable;
        this.circleBackgroundColor = circleBackgroundColor;
        this.sizeFixed = sizeFixed;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(circleBackgroundColor[0]);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);

        // This drawable is its own callback, so invalidateDrawable must ignore calls where who is
        // this, or invalidateSelf would recurse.
        setCallback(this);
        if (drawable != null)
            drawable.setCallback(this);

        circleWidth = circleHeight = context.getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
        drawingWidth = drawingHeight = context.getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_draw_area);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (sizeFixed) return;
        // Height alone sets both dimensions so the circle stays round on non-square bounds: bounds
        // of 200x120 give a 120 px circle.
        int w = bounds.height();
        circleWidth = circleHeight = w;
        drawingWidth = drawingHeight = w;
        invalidateSelf();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isPressed = false;
        for (int i: state) {
            if (i == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }

        if (isPressed) {
            paint.setColor(circleBackgroundColor[1]);
            invalidateSelf();
        } else {
            paint.setColor(circleBackgroundColor[0]);
            invalidateSelf();
        }
        return super.onStateChange(state);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Centres the circle when sizes follow the bounds: a 200 px wide canvas with a 120 px
        // circle shifts right by 40.
        canvas.translate(sizeFixed ? 0 : (canvas.getWidth() - circleWidth) / 2,
                sizeFixed ? 0 : (canvas.getHeight() - circleHeight) / 2);
        // The radius comes from the drawing area, not the circle size; when sizes follow the
        // bounds the two are equal.
        canvas.drawCircle(circleWidth / 2, circleHeight / 2, drawingWidth / 2, paint);

        if (drawable != null)
            drawable.setBounds(0, 0, drawingWidth, drawingHeight);
        // Scaling about the circle centre keeps the inner drawable centred while shrinking it: a
        // 120 px area yields an icon of about 67 px.
        canvas.scale(DRAWABLE_SCALE, DRAWABLE_SCALE, circleWidth / 2, circleHeight / 2);
        canvas.translate((circleWidth - drawingWidth) / 2, (circleHeight - drawingHeight) / 2);
        if (drawable != null)
            drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (drawable != null)
            drawable.setColorFilter(cf);
        // The filter tints the circle paint and the inner drawable alike.
        paint.setColorFilter(cf);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (who != this)
            invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size reports the circle, which follows the bounds height when the size is not
        // fixed.
        return circleWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return circleHeight;
    }
}
