/*
 * Paints the background strip behind a launcher dock by following the horizontal scroll of a bound
 * DesktopView and drawing the backgrounds of the one or two desktop panels currently in view.
 * onDraw reads the desktop's scroll position to find the current and next panel, wraps each
 * panel's background in a cached OffsetDrawable, and passes those to drawPanel, which lets a
 * PageEffect change alpha around each draw. drawBackground fills with black whenever one side has
 * no image. The drawables drawn last get this view as their callback, so their own invalidations
 * trigger a redraw here.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quabevik.aqua.launcher.app.OffsetDrawable;
import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import app.launcher.pageeffect.FadeZoomTransition;
import app.launcher.pageeffect.PageEffect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DockPanelBgView extends LinearLayout {
    /**
     * Source of scroll position, page width, page offsets and the panels, read through each
     * child's tag; while null, onDraw draws nothing beyond the superclass.
     */
    public DesktopView desktopView;
    /**
     * Scratch rectangle and matrix reused by drawBackground on each call.
     */
    public final RectF bounds = new RectF();
    /**
     * Drawables that currently hold this view as their callback; onDraw replaces the set on every
     * pass.
     */
    public final Set<Drawable> attachedDrawables = new HashSet<Drawable>();
    public Matrix matrix = new Matrix();
    /**
     * Default effect fades the backgrounds in proportion to page offset; drawPanel skips the
     * effect entirely if this is set to null.
     */
    public PageEffect pageEffect = new FadePageEffect();
    // Original panel backgrounds mapped to their offset wrappers
    public Map<Drawable, OffsetDrawable> drawableCache = new HashMap<Drawable, OffsetDrawable>();

    public DockPanelBgView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWillNotDraw(false);
    }

    /**
     * Clears the cache before switching desktops, so wrappers made for the previous desktop's
     * sizes are not reused.
     */
    public void bindDesktopView(DesktopView desktopView) {
        this.drawableCache.clear();
        this.desktopView = desktopView;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(desktopView != null) {
            desktopView.computeScroll();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(desktopView == null)
            return;

        if(desktopView.getChildCount() == 0)
            return;

        final int scrollX = desktopView.getScrollX();
        Panel panel = null;
        Panel nextPanel = null;
        float panelOffset = 0;
        float nextPanelOffset = 0;
        int nextPanelIndex = 0;
        int panelIndex = 0;
        final int maxScrollX = desktopView.getMaxScrollX();
        // A max scroll of zero means a single page, handled by the else branch that takes child 0.
        if(maxScrollX > 0) {
            if(desktopView.isCycling()) {
                // When cycling, scroll is wrapped first and both indices are wrapped, so the last
                // page pairs with the first as its next page.
                final int scrollXWrapped = desktopView.wrapScrollX(scrollX);
                panelIndex = desktopView.wrapPageIndex(scrollXWrapped / desktopView.pageWidth);
                nextPanelIndex = desktopView.wrapPageIndex(panelIndex + 1);
            } else {
                // Example: scrollX 1500 with pageWidth 1080 gives panel 1 and next 2; scrollX -20
                // gives -1 and 0, so only the next panel is found.
                panelIndex = scrollX < 0 ? -1 : scrollX / desktopView.pageWidth;
                nextPanelIndex = panelIndex + 1;
            }
            // Indices outside the child range leave that panel null and its offset at 0.
            if (panelIndex >= 0 && panelIndex < desktopView.getChildCount()) {
                panelOffset = desktopView.getPageOffset(panelIndex);
                View panelChild = desktopView.getChildAt(panelIndex);
                Object tag = panelChild.getTag();
                if (tag instanceof Panel)
                    panel = (Panel) tag;
            }
            if (nextPanelIndex >= 0 && nextPanelIndex < desktopView.getChildCount()) {
                nextPanelOffset = desktopView.getPageOffset(nextPanelIndex);
                View panelChild = desktopView.getChildAt(nextPanelIndex);
                Object tag = panelChild.getTag();
                if (tag instanceof Panel)
                    nextPanel = (Panel) tag;
            }
        } else {
            View panelChild = desktopView.getChildAt(0);
            Object tag = panelChild.getTag();
            panel = (Panel)tag;
        }

        Drawable panelBackgroundDrawable = null;
        if(panel != null) {
            Icon bg = panel.getBackground();
            if (bg != null)
                panelBackgroundDrawable = bg.getDrawable();
        }

        Drawable nextPanelBackgroundDrawable = null;
        if(nextPanel != null) {
            Icon bg = nextPanel.getBackground();
            if (bg != null)
                nextPanelBackgroundDrawable = bg.getDrawable();
        }
        // Wrappers are built with this view's width, the combined height of desktop and this view,
        // and the negated desktop height, and are cached by the original drawable so each
        // background gets one wrapper.
        if(panelBackgroundDrawable != null) {
            OffsetDrawable offsetDrawable = drawableCache.get(panelBackgroundDrawable);
            if(offsetDrawable == null) {
                offsetDrawable = new OffsetDrawable(panelBackgroundDrawable, getWidth(), desktopView.getHeight() + getHeight(), -desktopView.getHeight());
                drawableCache.put(panelBackgroundDrawable, offsetDrawable);
            }
            panelBackgroundDrawable = offsetDrawable;
        }
        if(nextPanelBackgroundDrawable != null) {
            OffsetDrawable offsetDrawable = drawableCache.get(nextPanelBackgroundDrawable);
            if(offsetDrawable == null) {
                offsetDrawable = new OffsetDrawable(nextPanelBackgroundDrawable, getWidth(), desktopView.getHeight() + getHeight(), -desktopView.getHeight());
                drawableCache.put(nextPanelBackgroundDrawable, offsetDrawable);
            }
            nextPanelBackgroundDrawable = offsetDrawable;
        }

        int width = getWidth();
        int height = getHeight();
        // With one side missing, black is drawn first and the existing panel is drawn over it,
        // with direction -1 for the next panel or 1 for the current one; offsets of 1 or more are
        // skipped.
        if(panelBackgroundDrawable == null) {
            drawBackground(canvas, width, height);
            if (nextPanelOffset < 1.0f) {
                drawPanel(canvas, nextPanelBackgroundDrawable, width, nextPanelOffset, -1);
            }
        } else if(nextPanelBackgroundDrawable == null) {
            drawBackground(canvas, width, height);
            if (panelOffset < 1.0f) {
                drawPanel(canvas, panelBackgroundDrawable, width, panelOffset, 1);
            }
        } else {
            // Draw order sets which panel ends up on top: for FadeZoomTransition the current panel
            // is painted last, otherwise the next panel is.
            if(pageEffect instanceof FadeZoomTransition) {
                if (nextPanelOffset < 1.0f)
                    drawPanel(canvas, nextPanelBackgroundDrawable, width, nextPanelOffset, 0);
                if (panelOffset < 1.0f)
                    drawPanel(canvas, panelBackgroundDrawable, width, panelOffset, 0);
            } else {
                if (panelOffset < 1.0f)
                    drawPanel(canvas, panelBackgroundDrawable, width, panelOffset, 0);
                if (nextPanelOffset < 1.0f)
                    drawPanel(canvas, nextPanelBackgroundDrawable, width, nextPanelOffset, 0);
            }
        }

        Drawable[] currentDrawables = {
                panelBackgroundDrawable,
                nextPanelBackgroundDrawable
        };
        // Old callbacks are dropped before the new ones are set, so a background no longer on
        // screen stops requesting redraws here.
        for(Drawable drawable : attachedDrawables)
            drawable.setCallback(null);
        attachedDrawables.clear();

        for(Drawable drawable : currentDrawables) {
            if(drawable == null)
                continue;

            drawable.setCallback(this);
            attachedDrawables.add(drawable);
        }
    }

    // Draws a panel background, letting the page effect transform and restore it
    public final void drawPanel(Canvas canvas, Drawable drawable, int w, float offset, int direction) {
        // Only OffsetDrawable wrappers are drawn; the wrapped drawable is cast to
        // MyIconErrorDrawable for the effect, so any other wrapped type would fail the cast.
        if (!(drawable instanceof OffsetDrawable))
            return;

        // Height passed to the effect spans the desktop plus this view, matching the wrapper's
        // height.
        int h = desktopView.getHeight() + getHeight();
        if(pageEffect != null) {
            boolean doDraw = pageEffect.transformIcon(canvas, (MyIconErrorDrawable)((OffsetDrawable)drawable).wrapped, offset, w, h, direction);
            // restoreIcon runs only after a draw that happened, undoing what transformIcon
            // changed.
            if (doDraw) {
                drawable.draw(canvas);
                pageEffect.restoreIcon(canvas, (MyIconErrorDrawable)((OffsetDrawable)drawable).wrapped, offset, w, h);
            }
        } else {
            drawable.draw(canvas);
        }
    }

    public final void drawBackground(Canvas canvas, int w, int h) {
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        int width = getWidth();
        int height = getHeight();
        bounds.set(0, 0, width, height);
        // Fits this view's own size into w by h; onDraw passes this view's size, so the black fill
        // covers the whole view.
        ViewUtils.setFitCenterMatrix(width, height, w, h, matrix);
        ViewUtils.mapRectF(matrix, false, bounds);
        drawable.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        drawable.draw(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // postInvalidate lets a drawable request a redraw from any thread.
        postInvalidate();
    }

    public class FadePageEffect implements PageEffect {
        @Override
        public boolean beforeDrawChild(Canvas canvas, float offset, View child, int axisOffset, int drawerWidth, PagedView.PageTransform pageTransform) {
            // Pages fade as they move away from offset 0 and are shifted left by axisOffset times
            // offset.
            child.setAlpha(1f - Math.abs(offset));
            canvas.translate(-(axisOffset*offset), 0);
            return true;
        }

        @Override
        public boolean transformIcon(Canvas canvas, MyIconErrorDrawable icon, float offset, int axisOffset, int drawerWidth, int direction) {
            float alpha = Math.abs(offset);
            // Example: offset 0.25 gives 255 × 0.75, truncated to 191; offsets beyond 1 go
            // negative and are clamped to 0.
            int a = (int) (255f * (1-alpha));
            if(a<0)
                a = 0;
            icon.setAlpha(a);
            return true;
        }

        @Override
        public void resetChild(View child, PagedView.PageTransform pageTransform) {
            child.setAlpha(1);
        }

        @Override
        public void restoreIcon(Canvas canvas,MyIconErrorDrawable icon, float offset, int axisOffset, int drawerWidth) {
            // Clears any transfer mode on the icon's second paint and resets full opacity, so the
            // next draw starts unmodified.
            Paint paint = icon.getPaint2();
            if(paint != null)
                paint.setXfermode(null);
            icon.setAlpha(255);
        }

        @Override
        public int getChildDrawingOrder(int childCount, int i, int drawingIndex) {
            return i;
        }

        @Override
        public boolean usesChildrenDrawingOrder() {
            return false;
        }

        @Override
        public void afterDrawChild(Canvas canvas, float offset, View child, PagedView.PageTransform pageTransform) {

        }

        @Override
        public boolean clipsToScreenHeight() {
            return false;
        }
    }

    /**
     * Unlike bindDesktopView, the cache is kept when a new desktop is set and cleared only when it
     * is set to null.
     */
    public void setDesktopView(DesktopView desktopView) {
        this.desktopView = desktopView;
        if(desktopView == null)
            this.drawableCache.clear();
    }
}
