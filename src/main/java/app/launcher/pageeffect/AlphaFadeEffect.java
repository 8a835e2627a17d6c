/*
 * Fades pages as they scroll away. beforeDrawChild sets the child view's alpha from its scroll
 * progress and shifts the canvas left by width times progress; resetChild puts the view back to
 * full opacity. The icon hooks fade a drawable in the same linear way and give page 0 an additive
 * transfer mode, which restoreIcon clears.
 */
package app.launcher.pageeffect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;

/**
 * Fading Effect
 *
 */
public class AlphaFadeEffect implements PageEffect {

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
    }

    @Override
    public boolean clipsToScreenHeight() {
        return false;
    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }
    
    @Override
    public void resetChild(View previewChild, PageTransform pt) {
        // The alpha set in beforeDrawChild is a View property that outlives the draw, so it has to
        // be reset here.
        previewChild.setAlpha(1.0f);
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float pageWidth, View p, int width, int height, PageTransform pt) {
        // Progress 0 is fully opaque and ±0.5 is half transparent. The value stays on the view
        // until resetChild runs.
        p.setAlpha(1 - Math.abs(pageWidth));
        // The shift is width × progress. For example, width 1080 at progress 0.25 moves the canvas
        // 270 px left, and at -0.25 it moves it 270 px right.
        final float scrollGap = width * pageWidth;
        canvas.translate(-scrollGap, 0);
        return true;
    }
    
    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
            int padding, int pageIndex) {
        // Uses the same fade as the view: 255 at rest, down to 0 at ±1, clamped at 0 beyond that.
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
        // Undoes transformIcon by dropping any xfermode and resetting alpha to full.
        Paint paint = drawable.getPaint2();
        if(paint != null)
            paint.setXfermode(null);
        
        drawable.setAlpha(255);
    }

}
