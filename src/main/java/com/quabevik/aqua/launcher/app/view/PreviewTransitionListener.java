/*
 * Animates each grid child of the panels preview from a full-screen placement back to its grid
 * rect as the animated Float value goes from 0 to 1. At 0, each child is translated and scaled so
 * its rect fills the preview, offset sideways by (i - currentIndex) preview widths. At 1, every
 * translation is 0 and every scale is 1. The rect list is indexed in step with the grid's child
 * order.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

public final class PreviewTransitionListener implements ValueAnimator.AnimatorUpdateListener {
    public final DesktopPanelsPreview preview;
    public final List panelRects;
    public final int currentIndex;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        DesktopPanelsPreview previewView = this.preview;
        List<Rect> rects = this.panelRects;
        int currentPanel = this.currentIndex;

        float fraction = (Float)valueAnimator.getAnimatedValue();
        for(int i = 0; i < previewView.gridView.getChildCount(); i++) {
            // Children with no matching rect keep their current transform.
            if(rects.size() <= i)
                continue;

            Rect rect = rects.get(i);
            View child = previewView.gridView.getChildAt(i);
            // For example, a width of 1080, current index 2 and child 3 with rect.left 300 give
            // toX = 1080 - 300 = 780. At fraction 0.5 the translation is 390.
            float toX = (i - currentPanel) * previewView.getWidth() - rect.left;
            child.setTranslationX(toX - toX * fraction);
            float toY = - rect.top;
            child.setTranslationY(toY - toY * fraction);
            // For example, a rect 270 wide in a preview 1080 wide gives toScaleH = 4. At fraction
            // 0.5 the scale is 4 - 3 * 0.5 = 2.5.
            float toScaleH = previewView.getWidth() / (float)rect.width();
            float toScaleV = previewView.getHeight() / (float)rect.height();
            child.setScaleX(toScaleH - (toScaleH - 1f) * fraction);
            child.setScaleY(toScaleV - (toScaleV - 1f) * fraction);
        }
    }

    public PreviewTransitionListener(DesktopPanelsPreview desktopPanelsPreview, List list, int n) {
        this.preview = desktopPanelsPreview;
        this.panelRects = list;
        this.currentIndex = n;
    }
}
