/*
 * Flips each child page about its centre while shrinking it, for progress strictly inside (-0.5,
 * 0.5), using a shared camera and matrix that are saved and restored on each call. At progress 0
 * nothing is applied; at or beyond ±0.5, beforeDrawChild returns false and leaves the canvas
 * untouched. Icons are not rotated. Instead, transformIcon fades the drawable with progress and
 * gives page 0 an additive transfer mode, and restoreIcon undoes that together with the alpha.
 */
package app.launcher.pageeffect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;

public class ScaleFlipEffect implements PageEffect {
    /**
     * Reused by every call. save and restore bracket each rotation so the angles do not
     * accumulate.
     */
    public Camera camera = new Camera();
    public Matrix matrix = new Matrix();

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float progress, View previewChild, PageTransform pt) {
    }

    @Override
    public void resetChild(View previewChild, PageTransform pt) {
        // Only restores visibility, because the flip lives on the canvas, not on the view.
        previewChild.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float pageWidth, View p, int width, int height, PageTransform pt) {
        if (pageWidth == 0) {
            return true;
        }

        // The band is exclusive: ±0.5, a 90-degree edge-on page, already returns false.
        if ((pageWidth > 0 && pageWidth < 0.5) || (pageWidth < 0 && pageWidth > -0.5)) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            final float scrollGap = width * pageWidth;
            
            // Camera depth is width/15 then halved, with integer division; for example, width 720
            // gives 48, then 24.
            int swivel = width / 15;
            swivel /= 2;

            final float degree = 180 * pageWidth;

            camera.save();
            camera.setLocation(0, 0, -swivel);
            camera.rotateY(degree);
            camera.getMatrix(matrix);

            // The pivot is the centre shifted left by width × progress. For example, width 720 at
            // 0.25 translates by 360 − 180 = 180.
            canvas.translate(halfWidth - scrollGap, halfHeight);
            canvas.concat(matrix);
            canvas.translate(-halfWidth, -halfHeight);

            // The scale falls linearly to 0.8 at ±0.5; progress 0.25 gives 0.9.
            final float scaleFactor = 1 - (Math.abs(pageWidth) * 0.4f);
            canvas.scale(scaleFactor, scaleFactor, halfWidth, halfHeight);

            camera.restore();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return true;
    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }
    
    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
            int padding, int pageIndex) {
        // Linear fade: 255 at rest, 0 at ±1, clamped at 0 beyond that.
        int alpha = (int)((1 - Math.abs(scrollProgress)) * 255);
        drawable.setAlpha(alpha < 0 ? 0 : alpha);

        if(pageIndex == 0) {
            Paint paint = drawable.getPaint2();
            if(paint != null)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        
        return true;
    }
    
    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
            int padding) {
        // Drops any additive mode set for page 0 and resets alpha to full.
        Paint paint = drawable.getPaint2();
        if(paint != null)
            paint.setXfermode(null);
        
        drawable.setAlpha(255);
    }

}
