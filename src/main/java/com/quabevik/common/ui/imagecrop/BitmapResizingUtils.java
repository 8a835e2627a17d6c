/*
 * Shrinks a bitmap so its pixel count stays within maxOutNumPixel and rotates it by the given
 * degrees, both in one Bitmap.createBitmap call that applies a scale-then-rotate matrix; an
 * IllegalArgumentException or OutOfMemoryError is logged and gives null.
 */
package com.quabevik.common.ui.imagecrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.quabevik.common.util.TimberLog;

public class BitmapResizingUtils {
    private static final String TAG = "BitmapResizingUtils";

    public static Bitmap resizeBitmap(Bitmap bitmap, int orientation, int maxOutNumPixel) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        // The square root is taken because the factor applies to both axes: 4000x3000 with a
        // 3,000,000 limit gives sqrt(0.25) = 0.5, so 2000x1500. The cap at 1 keeps smaller images
        // from being enlarged.
        float scale = (float) Math.sqrt((double) maxOutNumPixel / (w * h));
        if (scale > 1.0f)
            scale = 1.0f;

        final int outWidth = (int) (w * scale);
        final int outHeight = (int) (h * scale);
        final int afterOrientationOutWidth = orientation % 180 != 0 ? outHeight : outWidth;
        final int afterOrientationOutHeight = orientation % 180 != 0 ? outWidth : outHeight;

        TimberLog.d(TAG, "createScaledBitmap out size : " + afterOrientationOutWidth + "," + afterOrientationOutHeight + ", orientation : " + orientation);

        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (orientation != 0)
                matrix.postRotate(orientation);
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        } catch (IllegalArgumentException e) {
            TimberLog.w(TAG, e);
        } catch (OutOfMemoryError e) {
            TimberLog.w(TAG, e);
        }

        return null;
    }

}
