/*
 * Wraps another drawable and draws it into this drawable's bounds, either fitted inside them or
 * center-cropped, with fit-inside as the default. The target size comes from getDesireIconWidth
 * and getDesireIconHeight, which return -1 here, so draw falls back to the wrapped drawable's
 * intrinsic size. If that is unknown as well, the drawable is stretched across the whole bounds.
 * Alpha and color filter are forwarded, and a null wrapped drawable draws nothing.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.view.ViewUtils;

public class ThumbnailDrawable extends Drawable {
    private Drawable drawable;
    /**
     * Reused on every draw, so drawing allocates no new Rect.
     */
    private final Rect renderRect = new Rect();
    private DrawType drawType;

    public static enum DrawType {
        centerInside,
        centerCrop
    }

    public ThumbnailDrawable(Drawable drawable) {
        this(drawable, DrawType.centerInside);
    }

    public ThumbnailDrawable(Drawable drawable, DrawType drawType) {
        this.drawable = drawable;
        this.drawType = drawType;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }
    
    /**
     * A value of -1 means no desired size; it is also what getIntrinsicWidth reports unless a
     * subclass overrides this.
     */
    protected int getDesireIconWidth() {
        return -1;
    }
    
    protected int getDesireIconHeight() {
        return -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if(drawable!=null) {
            Rect r = getBounds();

            int dWidth = getDesireIconWidth();
            int dHeight = getDesireIconHeight();
            
            if(dWidth==-1 || dHeight==-1) {
                dWidth = drawable.getIntrinsicWidth();
                dHeight = drawable.getIntrinsicHeight();
            }
                
            // Both the desired and intrinsic sizes are unknown, so the wrapped drawable simply
            // fills the bounds.
            if(dWidth==-1 || dHeight==-1) {
                drawable.setBounds(r);
            } else {
                // renderRect is computed from the bounds and the desired size at scale 1,
                // according to drawType.
                if (drawType == DrawType.centerInside)
                    ViewUtils.fitRect(r, dWidth, dHeight, 1, renderRect);
                else if (drawType == DrawType.centerCrop)
                    ViewUtils.getCenterCropBoundsWithScale(r, dWidth, dHeight, 1, renderRect);
                drawable.setBounds(renderRect);
            }
            drawable.draw(canvas);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if(drawable!=null)
            drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reports the wrapped drawable's opacity, or translucent when there is none.
        return drawable!=null ? drawable.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        if(drawable!=null)
            drawable.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the desired size, not the wrapped drawable's, so the base class reports -1.
        return getDesireIconWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getDesireIconHeight();
    }
}
