/*
 * Fades and shrinks pages scrolling away with a positive offset; pages with a negative offset stay
 * fully opaque. Icons are faded and moved in step. Page and preview drawing set the view's alpha
 * directly, which resetChild puts back to 1. Icon drawing changes the drawable's alpha, which
 * restoreIcon resets to 255 while also clearing any transfer mode. usesChildrenDrawingOrder
 * reports a custom child order, supplied by getChildDrawingOrder.
 */
package app.launcher.pageeffect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView;

public class FadeZoomTransition implements PageEffect, PagedView.PreviewScrollEffect {
    /**
     * With factor 1.5 these curves map x to x cubed (accelerate) and to 1 - (1 - x) cubed
     * (decelerate).
     */
    public AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
    public DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
    public int screenHeight = LauncherApplication.getInstance2().getHeightPixels();

    public int[] location = new int[2];

    @Override
    public void resetChild(View child, PagedView.PageTransform transform) {
        child.setAlpha(1);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int childIndex, int toVisibleIndex) {
        // Reverses the child order and rotates it by toVisibleIndex + 1. With 3 children and
        // toVisibleIndex 1, indices 0, 1, 2 map to 2, 1, 0.
        return (toVisibleIndex + childCount - childIndex + 1) % childCount;
    }

    @Override
    public boolean drawPreviewClipped(Canvas canvas, float zoom, View view, int pageWidth, int pageHeight, int width) {
        if (zoom > 0) {
            // Alpha follows the decelerating curve, so zoom 0.5 gives 1 - 0.875 = 0.125.
            view.setAlpha(1f - Math.abs(decelerateInterpolator.getInterpolation(zoom)));
            // Scales about the page centre while moving that centre left by pageWidth * zoom. At
            // zoom 0.5 the scale is 0.75, and a 1080-wide page's centre lands at x = 0.
            canvas.translate(pageWidth / 2 - pageWidth * zoom, pageHeight / 2);
            float s = 1f - zoom / 2f;
            canvas.scale(s, s);
            canvas.translate(-pageWidth / 2, -pageHeight / 2);
        } else {
            view.setAlpha(1f);
        }
        return true;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float progress, View page, PagedView.PageTransform pageTransform) {

    }

    @Override
    public void drawPreviewOverlay(Canvas canvas, float zoom, View view, float width) {

    }

    @Override
    public boolean usesChildrenDrawingOrder() {
        return true;
    }

    @Override
    public boolean clipsToScreenHeight() {
        return false;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float zoom, int pageWidth, int pageHeight, int width) {
        if (zoom > 0) {
            int alpha = (int) ((1f - Math.abs(zoom)) * 255);
            drawable.setAlpha(alpha >= 0 ? alpha : 0);

            canvas.translate(pageWidth / 2, screenHeight / 2);
            float s = 1f - zoom / 2f;
            canvas.scale(s, s);
            canvas.translate(-pageWidth / 2, -screenHeight / 2);
        } else if (zoom < 0) {
            canvas.translate(pageWidth * zoom, 0);
            // Negative offsets keep icons at least half visible. Zoom -0.5 gives 127 * (1 - 0.125)
            // + 128 = 239, and zoom -1 gives 128.
            float alpha = 127f * (1f - accelerateInterpolator.getInterpolation(Math.abs(zoom))) + 128;
            int alphaInt = (int) alpha;
            drawable.setAlpha(alphaInt >= 0 ? alphaInt : 0);
        } else {
            drawable.setAlpha(255);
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
    public boolean beforeDrawChild(Canvas canvas, float zoom, View view, int pageWidth, int pageHeight, PagedView.PageTransform pageTransform) {
        if (zoom > 0) {
            view.getLocationOnScreen(location);
            view.setAlpha(1f - Math.abs(decelerateInterpolator.getInterpolation(zoom)));
            // The vertical pivot is the screen centre expressed in the view's coordinates, derived
            // from its on-screen top.
            canvas.translate(pageWidth / 2 - pageWidth * zoom, screenHeight / 2 - location[1]);
            float s = 1f - zoom / 2f;
            canvas.scale(s, s);
            canvas.translate(-pageWidth / 2, -(screenHeight / 2 - location[1]));
        } else {
            view.setAlpha(1f);
        }
        return true;
    }
}
