/*
 * Draws the image view's content, then outlines it with a stroked rectangle. On every draw it
 * picks the outline color and the rectangle from the current drawable.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.DrawableWrapper;

public class StrokedImageView extends ImageView {

    public Paint strokePaint;
    public Rect clipRect;
    public float strokeWidth;

    public StrokedImageView(Context context) {
        super(context);
        strokePaint = new Paint();
        clipRect = new Rect();
        // The stroke width is a dimension resource in whole pixels. The Paint and Rect are created
        // once here and reused by every onDraw.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.fenrevio_timeline_cardview_stroke);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        if (drawable instanceof DrawableWrapper) {
            DrawableWrapper drawableWrapper = (DrawableWrapper) drawable;
            strokePaint.setColor(getResources().getColor(R.color.white_26ffffff));
            // A DrawableWrapper gets its own bounds outlined. Any other drawable gets the canvas
            // clip bounds, and a centered stroke there loses its outer half to clipping.
            clipRect.set(drawableWrapper.bounds);
        } else {
            strokePaint.setColor(getResources().getColor(R.color.black_26000000));
            canvas.getClipBounds(clipRect);
        }
        canvas.drawRect(clipRect, strokePaint);
    }
}
