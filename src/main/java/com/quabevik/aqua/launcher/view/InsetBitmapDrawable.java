/*
 * Draws a bitmap as if it sat inside a larger transparent frame, so the reported intrinsic size
 * includes the surrounding margins. The constructor derives the four insets from the frame size,
 * the bitmap size and the left and top offsets. draw then scales those insets by the ratio between
 * the bounds and the intrinsic size and stretches the bitmap into the space that remains.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class InsetBitmapDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect dstRect = new Rect();
    public final Rect insets = new Rect();
    public final Rect scaledInsets = new Rect();

    public Bitmap bitmap;
    public int intrinsicHeight;
    public int intrinsicWidth;

    /**
     * A frame dimension of 0 or less means no frame: the intrinsic size is the bitmap's own and
     * the insets are empty. Example: a 48x48 bitmap in a 64x64 frame at offset (8, 8) gets right
     * and bottom insets of 64 - 56 = 8.
     */
    public InsetBitmapDrawable(Bitmap bitmap, int totalWidth, int totalHeight, int insetX, int insetY) {
        this.bitmap = bitmap;

        if (bitmap == null) {
            // Without a bitmap the size is 0x0 and draw does nothing.
            intrinsicHeight = intrinsicWidth = 0;
            return;
        }

        if (totalWidth > 0 && totalHeight > 0) {
            intrinsicWidth = totalWidth;
            intrinsicHeight = totalHeight;
            insets.left = insetX;
            insets.top = insetY;
            insets.right = totalWidth - (bitmap.getWidth() + insetX);
            insets.bottom = totalHeight - (bitmap.getHeight() + insets.top);
        } else {
            intrinsicWidth = bitmap.getWidth();
            intrinsicHeight = bitmap.getHeight();
            insets.setEmpty();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null)
            return;

        Rect bounds = getBounds();

        // The smaller ratio scales all insets uniformly. With 128x128 bounds and the 64x64
        // example, the insets become 16, leaving a 96x96 destination; with 128x64 bounds the ratio
        // is 1, the insets stay 8, and the bitmap is stretched to 112x48.
        double scaleRatio = Math.min(
                (double) bounds.width() / intrinsicWidth,
                (double) bounds.height() / intrinsicHeight);

        // The insets are copied first so the stored values stay unscaled; each multiplication
        // truncates back to int.
        scaledInsets.set(insets);
        scaledInsets.left *= scaleRatio;
        scaledInsets.top *= scaleRatio;
        scaledInsets.right *= scaleRatio;
        scaledInsets.bottom *= scaleRatio;

        dstRect.set(bounds);
        dstRect.left += scaledInsets.left;
        dstRect.top += scaledInsets.top;
        dstRect.right -= scaledInsets.right;
        dstRect.bottom -= scaledInsets.bottom;

        // A null source rectangle draws the whole bitmap, scaled into dstRect with filtering.
        canvas.drawBitmap(bitmap, null, dstRect, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
}
