/*
 * Shrinks scrolling pages through View scale, pivot and translation properties rather than canvas
 * transforms. beforeDrawChild scales a child from its base pt.scale down to 70 percent of it (80
 * percent with altScale) as |progress| reaches 1. It also shifts the child horizontally and moves
 * its vertical pivot via computePivotY. resetChild restores the base scale and pivot and clears
 * the translation. transformIcon only shifts the canvas by width times progress.
 */
package app.launcher.pageeffect;

import android.graphics.Canvas;
import android.view.View;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.view.PagedView.PageTransform;

/**
 * 스크롤 중인 페이지를 축소하는 scale effect.
 * 
 */
public class ScaleEffect implements PageEffect {
    /**
     * When true, pages shrink to 0.8 of their base scale at full progress instead of 0.7.
     */
    public boolean altScale = false;
    
    public ScaleEffect()
    {
    }
    
    @Override
    public void resetChild(View previewChild, PageTransform pt) {
        // The properties set in beforeDrawChild persist on the view, so they are restored here
        // from the cached transform.
        previewChild.setScaleX(pt.scale);
        previewChild.setScaleY(pt.scale);
        previewChild.setPivotY(pt.pivotY);
        previewChild.setTranslationX(0.0f);
    }

    @Override
    public int getChildDrawingOrder(int width, int index, int cellCountY) {
        return index;
    }

    @Override
    public boolean transformIcon(Canvas canvas, MyIconErrorDrawable drawable, float scrollProgress, int screenWidthPixels,
            int workspacePageGap, int pageIndex) {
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
        final float scale = pt.scale;
        
        // newScale = scale × (1 − 0.3|progress|). For example, scale 1 at progress 0.5 gives 0.85;
        // with altScale the factor is 0.2 and the result is 0.9.
        float newScale = scale - (Math.abs(pageWidth) * (scale - 0.7f * scale));
        if(altScale)
            newScale = scale - (Math.abs(pageWidth) * (scale - 0.8f * scale));

        // A NaN result, for example from a NaN progress or pt.scale, leaves the view untouched.
        if(Float.isNaN(newScale))
            return true;

        // This is the horizontal slack between the slot width and the page's base-scaled width.
        // The page is translated by −slack × progress.
        final float scrollGap = width - p.getWidth() * scale;

        p.setScaleX(newScale);
        p.setScaleY(newScale);
        p.setTranslationX(-scrollGap * pageWidth);
        p.setPivotY(computePivotY(p, scale, newScale, pt.pivotY));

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
    public void afterDrawChild(Canvas canvas, float pageWidth, View previewChild, PageTransform pt) {
    }
    
    /**
     * Solves for the pivot Y that puts the newScale page on the same vertical midpoint as the
     * originScale page pivoted at originPivotY. It takes the top gap (1 − s) × pivot and the
     * bottom gap left by the old scale, truncating both to ints. Equal scales return the original
     * pivot. For example, height 1000, originScale 0.9, pivot 500 and newScale 0.8 give gaps 50
     * and 50, and (1000 − 50 + 50 − 800) / 2 / 0.2 = 500.
     */
    public static float computePivotY(View target, float originScale, float newScale, float originPivotY)
    {
        if(originScale == newScale)
            return originPivotY;
        
        int height = target.getHeight();

        int prevTopOffset = (int)((1 - originScale) * originPivotY);
        int prevHeight = (int)(height - originScale * height - prevTopOffset);

        return ((height - prevHeight + prevTopOffset - height * newScale) / 2.0f / (1 - newScale));
    }
}
