/*
 * Builds a fixed-size icon bitmap by scaling a source bitmap to cover a screen-sized area and
 * cropping a window out of it; getDrawable returns that bitmap wrapped in a ScaledBitmapDrawable.
 */
package com.quabevik.aqua.launcher.app.fenrevio.works;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

public class CroppedBitmapIcon implements Icon {

    public interface CroppedIconFactory {
        public CroppedBitmapIcon create(Bitmap bitmap, float scale);
    }

    public Bitmap bitmap;
    public Drawable drawable;
    public long createdAt;

    public CroppedBitmapIcon(Bitmap bitmap, int targetWidth, int targetHeight, int screenWidth, int screenHeight, float scale) {
        // Uses cover scaling: the larger ratio fills both screen dimensions. For example, a
        // 1000x500 bitmap on a 1080x1920 screen gives max(1.08, 3.84) = 3.84, so the bitmap is
        // drawn at 3840x1920.
        float ratio = Math.max((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
        this.bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmap);

        int originalWidth = (int) (bitmap.getWidth() * ratio);
        int originalHeight = (int) (bitmap.getHeight() * ratio);
        int deltaWidth = originalWidth - targetWidth;
        // scale places the crop horizontally, where 0 keeps the left edge. In the example above
        // with a 540x960 target, deltaWidth is 3300, and scale 0.5 shifts the crop by 1650.
        int dx = (int) (deltaWidth * scale);
        Rect srcRect = new Rect(0, 0, originalWidth, originalHeight);
        // Centres the bitmap vertically; in the example, (960 - 1920) / 2 = -480.
        srcRect.offset(0, (targetHeight - originalHeight) / 2);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.translate(-dx, 0);
        canvas.drawBitmap(bitmap, null, srcRect, paint);
        canvas.translate(dx, 0);

        canvas.setBitmap(null);
        this.drawable = new ScaledBitmapDrawable(this.bitmap);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
