/*
 * Slides each page sideways against its scroll offset while tilting it around a pivot far above
 * the page, and fades icons by scroll progress. transformIcon lowers icon alpha and, when width is
 * 0, switches the icon's second paint to additive blending. restoreIcon puts both back to their
 * defaults, so the two calls must bracket each icon draw.
 */
package app.launcher.pageeffect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView;

public class AddFadeTransition implements PageEffect {
    // tangent of 20 degrees
    public static final float tiltTangent = (float) Math.tan(0.3490658503988659);

    @Override
    public void resetChild(View child, PagedView.PageTransform transform) {
    }

    @Override
    public int getChildDrawingOrder(int childCount, int childIndex, int toVisibleIndex) {
        return childIndex;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float progress, View page, PagedView.PageTransform pageTransform) {

    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return false;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return true;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float progress, int pageWidth, int pageHeight, int width) {
        // Alpha falls linearly with distance from rest, so progress -0.25 gives 0.75 * 255 = 191.
        // Past a magnitude of 1 the product goes negative and is clamped to 0.
        int alpha = (int) ((1f - Math.abs(progress)) * 255);
        drawable.setAlpha(alpha >= 0 ? alpha : 0);
        if (width == 0) {
            Paint paint = drawable.getPaint2();
            if (paint != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            }
        }

        return true;
    }

    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float progress, int pageWidth, int width) {
        Paint paint = drawable.getPaint2();
        if (paint != null) {
            paint.setXfermode(null);
        }
        drawable.setAlpha(255);
    }

    @Override
    public boolean beforeDrawChild(Canvas canvas, float offset, View view, int width, int height, PagedView.PageTransform pageTransform) {
        float widthOverTwo =width / 2;
        canvas.translate(-(width * offset), 0);
        // The pivot sits at half the width across and at widthOverTwo / tiltTangent above the top
        // edge. For width 1080 and offset 0.5, the canvas shifts left 540 and turns -20 degrees
        // around (540, about -1484).
        canvas.rotate(-offset * 40f, widthOverTwo, -widthOverTwo / tiltTangent);
        return true;
    }
}
