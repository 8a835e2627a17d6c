/*
 * Converts pixel sizes between screen densities, renders drawables into bitmaps at a chosen scale,
 * and crops fully transparent margins off bitmaps. createTrimmedBitmap asks getTrimmedArea for the
 * box around pixels whose alpha is not zero, copies that region and reports its offset through the
 * caller's two-element array, so the cropped image can be placed where the content was.
 * createBitmapFromDrawable reuses a drawable's own bitmap when it can and otherwise draws the
 * drawable into a new ARGB_8888 bitmap, changing the drawable's bounds as it does so.
 */
package com.quabevik.aqua.launcher.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.ResizableIconDrawable;

public class BitmapUtils {
    /**
     * Scales a pixel count by the ratio of the two densities, each taken relative to 160 dpi, and
     * truncates toward zero; origDpi 160, newDpi 240 and pixel 50 give scales 1.0 and 1.5, so 75
     * is returned.
     */
    public static int convertDimensition(int origDpi, int newDpi, int pixel) {
        float origScale = origDpi / 160.0f;
        float newScale = newDpi / 160.0f;

        int converted = (int) ((newScale / origScale) * pixel);
        return converted;
    }

    public static Bitmap createBitmapFromDrawable(Drawable drawable) {
        return createBitmapFromDrawable(drawable, 1.0f);
    }
    /**
     * At scale 1.0, a ScaledBitmapDrawable or BitmapDrawable returns the bitmap from its own
     * getBitmap, not a new one. Any other drawable, or any other scale, is drawn into a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable, float scale) {
        Bitmap bitmap = null;
        if (drawable instanceof ScaledBitmapDrawable)
            bitmap = ((ScaledBitmapDrawable) drawable).bitmap;
        else if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();

        // With a scale, the source size is the wrapped bitmap's pixel size when there is one, else
        // the intrinsic size, so a 48x48 bitmap at scale 1.5 yields a 72x72 result.
        if (scale != 1.0f) {
            int width, height;
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
            bitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The canvas is scaled while the bounds stay at the unscaled size, so drawing width by
            // height fills the resized bitmap; setBounds changes the caller's drawable.
            canvas.scale(scale, scale);

            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else if (bitmap == null) {

            // The refresh runs before the intrinsic size is read and before drawing, so both see
            // the content that refresh produced.
            if (drawable instanceof ResizableIconDrawable) {
                ResizableIconDrawable eDrawable = (ResizableIconDrawable) drawable;

                // load synchronously for this refresh, then restore the previous flag
                boolean oldUseAsyncLoadingLocalFlag = eDrawable.getUseAsyncLoadingLocalFlag();
                eDrawable.setUseAsyncLoadingLocalFlag(false);
                eDrawable.refresh();

                eDrawable.setUseAsyncLoadingLocalFlag(oldUseAsyncLoadingLocalFlag);
            }

            int width, height;
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            bitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);

            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * leftTop receives the x and y of the kept region's corner in the source; both are reset to 0
     * first, so the null, opaque and already tight cases report no offset.
     */
    public static Bitmap createTrimmedBitmap(Bitmap bitmap, final int[] leftTop) {
        leftTop[1] = 0;
        leftTop[0] = 0;
        if (null == bitmap) {
            return null;
        }
        if (!bitmap.hasAlpha()) {
            return bitmap;
        }

        final int bmWidth = bitmap.getWidth();
        final int bmHeight = bitmap.getHeight();

        Rect nonTransparentArea = new Rect();

        getTrimmedArea(bitmap, nonTransparentArea);

        if (nonTransparentArea.width() == bmWidth
                && nonTransparentArea.height() == bmHeight) {
            return bitmap;
        }

        // A fully transparent bitmap more than one pixel wide leaves getTrimmedArea with left past
        // right, a width of 2 minus the bitmap width, so the crop falls back to the single pixel
        // at 0,0.
        if (nonTransparentArea.width() <= 0 || nonTransparentArea.height() <= 0) {
            nonTransparentArea.set(0, 0, 1, 1);
        }

        leftTop[0] = nonTransparentArea.left;
        leftTop[1] = nonTransparentArea.top;

        Bitmap trimmedBitmap = Bitmap.createBitmap(bitmap, nonTransparentArea.left,
                nonTransparentArea.top, nonTransparentArea.width(),
                nonTransparentArea.height());

        return trimmedBitmap;
    }

    /**
     * Three passes: the first row from the top with a visible pixel, the last such row from the
     * bottom, then a sweep of the rows in between that widens the column range. The edge rows
     * record only their first visible pixel, so the range starts narrow and the sweep extends it;
     * right and bottom are set exclusive.
     */
    public static void getTrimmedArea(Bitmap bitmap, Rect nonTransparentArea) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        int i, j;
        int topTransparent = 0;
        int bottomTransparent = bmHeight;
        // Left starts at the last column and right at the first, so any visible pixel pulls them
        // outward; with none found they stay crossed.
        int leftTransparent = bmWidth - 1;
        int rightTransparent = 0;
        int[] samples = new int[bmWidth];

        boolean detectColor = false;

        for (i = 0; i < bmHeight; i++) {
            bitmap.getPixels(samples, 0, bmWidth, 0, i, bmWidth, 1);

            detectColor = false;
            for (j = 0; j < bmWidth; j++) {
                boolean isTransparent = (Color.alpha(samples[j]) == 0);
                if (!isTransparent) {
                    if (j < leftTransparent) {
                        leftTransparent = j;
                    }
                    if (j > rightTransparent) {
                        rightTransparent = j;
                    }
                    detectColor = true;
                    break;
                }
            }
            if (detectColor) {
                topTransparent = i;
                break;
            }
        }

        // A single content row is assumed until the upward scan finds a later one; the scan stops
        // above topTransparent so that row is not read twice.
        bottomTransparent = topTransparent + 1;
        for (i = bmHeight - 1; i > topTransparent; i--) {
            bitmap.getPixels(samples, 0, bmWidth, 0, i, bmWidth, 1);

            detectColor = false;
            for (j = 0; j < bmWidth; j++) {
                boolean isTransparent = (Color.alpha(samples[j]) == 0);
                if (!isTransparent) {
                    if (j < leftTransparent) {
                        leftTransparent = j;
                    }
                    if (j > rightTransparent) {
                        rightTransparent = j;
                    }
                    detectColor = true;
                    break;
                }
            }
            if (detectColor) {
                bottomTransparent = i + 1;
                break;
            }
        }

        // Each row checks only columns outside the current bounds, and the loop stops once the box
        // spans the full width; in a 10-pixel row with content at columns 2 and 7, left becomes 2
        // and right 7.
        for (i = topTransparent; i < bottomTransparent; i++) {
            bitmap.getPixels(samples, 0, bmWidth, 0, i, bmWidth, 1);
            for (j = 0; j < leftTransparent; j++) {
                boolean isTransparent = (Color.alpha(samples[j]) == 0);
                if (!isTransparent) {
                    leftTransparent = j;
                    break; // not transparency
                }
            }

            for (j = bmWidth - 1; j > rightTransparent; j--) {
                boolean isTransparent = (Color.alpha(samples[j]) == 0);
                if (!isTransparent) {
                    rightTransparent = j;
                    break; // not transparency
                }
            }
            if (leftTransparent == 0 && rightTransparent == (bmWidth - 1)) {
                break;
            }
        }

        nonTransparentArea.set(leftTransparent, topTransparent,
                rightTransparent + 1, bottomTransparent);
    }

}
