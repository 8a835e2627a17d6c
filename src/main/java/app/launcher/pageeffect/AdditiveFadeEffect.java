/*
 * Fades the drawable passed to transformIcon in proportion to scroll progress, and for page index
 * 0 gives its second paint an additive PorterDuff transfer mode. The alpha and xfermode stay on
 * the drawable until restoreIcon resets them to 255 and null. The child-view hooks change nothing:
 * children keep index order, beforeDrawChild returns true without drawing, and the effect reports
 * no clipping to screen height.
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
 * 가산(additive) 알파값 fade 효과: 배경 drawable에 적용.
 *
 */
public class AdditiveFadeEffect implements PageEffect {

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
    }

    @Override
    public void resetChild(View previewChild, PageTransform pt) {
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float pageWidth, View p, int width, int height, PageTransform pt) {
        return true;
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
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int fullWidth,
            int padding, int pageIndex) {
        // Alpha falls linearly with distance from rest: progress 0 gives 255, ±0.5 gives 127 and
        // ±1 gives 0. Progress past ±1 turns negative, so the next line clamps it to 0.
        int alpha = (int)((1 - Math.abs(scrollProgress)) * 255);
        drawable.setAlpha(alpha < 0 ? 0 : alpha);

        // Only page 0 gets ADD, which sums its pixels with what is already drawn instead of
        // painting over them. A null paint is skipped.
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
        // Clears the xfermode whatever page was drawn, then returns the drawable to full opacity.
        Paint paint = drawable.getPaint2();
        if(paint != null)
            paint.setXfermode(null);
        
        drawable.setAlpha(255);
    }

}
