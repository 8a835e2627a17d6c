/*
 * A plain slide. The child hooks change nothing, and beforeDrawChild returns true, so pages are
 * drawn as laid out. transformIcon shifts the icon canvas by screen width times progress. No state
 * is stored, so restoreIcon and resetChild have nothing to undo.
 */
package app.launcher.pageeffect;

import android.graphics.Canvas;
import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;

/**
 * 전형적인 슬라이드 효과.
 * 
 */
public class SlideEffect implements PageEffect {

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        // Identity order; usesChildrenDrawingOrder reports false in any case.
        return index;
    }

    @Override
    public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
    }

    @Override
    public void resetChild(View previewChild, PageTransform pt) {
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap, int pageIndex) {
        // For example, width 1080 at progress −0.5 translates the canvas 540 px left. restoreIcon
        // does not reverse this translation.
        float scrollGap = screenWidthPixels * scrollProgress;
        canvas.translate(scrollGap, 0);
        return true;
    }
    
    @Override
    public void restoreIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap) {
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

}
