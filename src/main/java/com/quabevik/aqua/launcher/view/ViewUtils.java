/*
 * Static helpers for mapping points and rectangles between views, fitting or cropping an item into
 * a target rectangle, capturing a view as a bitmap and walking launcher views. buildViewMatrix
 * gathers each ancestor's scroll, transform and position into one matrix, and mapPoints or
 * mapRectF then apply it. The methods share the static scratch objects tmpPoint, tmpRect,
 * tmpMatrix and tmpValues, so each call overwrites them and concurrent calls would interfere.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import app.text.TextBuilders;

import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;

public class ViewUtils {

    /**
     * Nine matrix values, allocated lazily and filled just before mapPointByCachedMatrix reads
     * them.
     */
    public static float[] tmpValues;
    public static float[] tmpPoint = new float[2];
    public static RectF tmpRect = new RectF();
    public static Matrix tmpMatrix = new Matrix();

    /**
     * Applies the 3x3 matrix held in tmpValues, with the perspective divide. Coordinates are cut
     * to whole numbers first, so with identity values (1.7, 2.2) maps to (1, 2).
     */
    public static void mapPointByCachedMatrix(float[] point) {
        float x = (int) point[0];
        float y = (int) point[1];
        float div = tmpValues[Matrix.MPERSP_0] * x + tmpValues[Matrix.MPERSP_1] * y + tmpValues[Matrix.MPERSP_2];
        point[0] = (tmpValues[Matrix.MSCALE_X] * x + tmpValues[Matrix.MSKEW_X] * y + tmpValues[Matrix.MTRANS_X]);
        point[1] = (tmpValues[Matrix.MSKEW_Y] * x + tmpValues[Matrix.MSCALE_Y] * y + tmpValues[Matrix.MTRANS_Y]);
        point[0] /= div;
        point[1] /= div;
    }

    /**
     * Maps the point from fromView up to the root, then through the inverse of toView's root
     * matrix. Both views must share the same root, or buildViewMatrix throws.
     */
    public static void convertCoordinates(View fromView, View toView, int[] point) {
        View rootView = fromView.getRootView();
        float[] mappedPoint = ViewUtils.tmpPoint;
        mappedPoint[0] = point[0];
        mappedPoint[1] = point[1];

        Matrix matrix = ViewUtils.tmpMatrix;
        boolean identity = buildViewMatrix(fromView, rootView, matrix);
        mapPoints(matrix, identity, mappedPoint);

        identity = buildViewMatrix(toView, rootView, matrix);
        // The shared matrix is inverted in place, since the forward matrix is no longer needed.
        matrix.invert(matrix);
        mapPoints(matrix, identity, mappedPoint);

        point[0] = (int) mappedPoint[0];
        point[1] = (int) mappedPoint[1];
    }

    /**
     * Scales the item to fit inside the target, times factor, with the offsets from
     * TextBuilders.divideOffset. A non-positive item size is replaced by the target size on that
     * axis. Example: a 100x50 target with a 200x200 item and factor 1 gives scale min(0.5, 0.25) =
     * 0.25, so a 50x50 result.
     */
    public static void fitRect(Rect targetRect, int itemWidth, int itemHeight, float factor, Rect out) {
        float targetW = (float) targetRect.width();
        float targetH = (float) targetRect.height();

        float srcW = (itemWidth <= 0) ? targetW : (float) itemWidth;
        float srcH = (itemHeight <= 0) ? targetH : (float) itemHeight;

        float scale = Math.min(targetW / srcW, targetH / srcH) * factor;
        srcW *= scale;
        srcH *= scale;

        int srcAlignW = (int) srcW;
        int srcAlignH = (int) srcH;

        int left = TextBuilders.divideOffset((int) targetW, srcAlignW, 2, targetRect.left);
        int top = TextBuilders.divideOffset((int) targetH, srcAlignH, 2, targetRect.top);

        out.set(left, top, srcAlignW + left, srcAlignH + top);
    }

    /**
     * Like fitRect, but the item is scaled to cover the target (center crop), so the result may
     * reach past the target. Example: a 100x50 target with a 200x200 item and factor 1 gives scale
     * max(0.5, 0.25) = 0.5, so the result is 100x100 centred on the target.
     */
    public static void getCenterCropBoundsWithScale(Rect targetRect, int itemWidth, int itemHeight, float factor, Rect out) {
        float targetW = (float) targetRect.width();
        float targetH = (float) targetRect.height();

        float srcW = (itemWidth <= 0) ? targetW : (float) itemWidth;
        float srcH = (itemHeight <= 0) ? targetH : (float) itemHeight;

        float scale = Math.max(targetW / srcW, targetH / srcH) * factor;
        int srcAlignW = (int) (srcW * scale);
        int srcAlignH = (int) (srcH * scale);

        int left = TextBuilders.divideOffset((int) targetW, srcAlignW, 2, targetRect.left);
        int top = TextBuilders.divideOffset((int) targetH, srcAlignH, 2, targetRect.top);

        out.set(left, top, srcAlignW + left, srcAlignH + top);
    }

    /**
     * Maps fromView's origin into toView's space; toView must be an ancestor of fromView, or null
     * to reach the top of the hierarchy.
     */
    public static void getOffsetInView(final View fromView, final View toView, int[] offset) {
        Matrix matrix = ViewUtils.tmpMatrix;
        boolean identity = buildViewMatrix(fromView, toView, matrix);
        float[] p = ViewUtils.tmpPoint;
        p[0] = 0;
        p[1] = 0;
        ViewUtils.mapPoints(matrix, identity, p);
        offset[0] = (int) p[0];
        offset[1] = (int) p[1];
    }

    /**
     * Post-applies each level's scroll, its own transform and then its position in the parent, so
     * the innermost view's steps come first. The stop view's own steps are excluded. Returns true
     * if no step changed the matrix, and throws if ignoreView is not reached on the way up.
     */
    public static boolean buildViewMatrix(View view, View ignoreView, Matrix matrix) {
        matrix.reset();

        boolean identity = true;
        View parent = view;
        while (parent != null && parent != ignoreView) {
            int scrollX = parent.getScrollX();
            int scrollY = parent.getScrollY();
            if (scrollX != 0 || scrollY != 0) {
                matrix.postTranslate(-scrollX, -scrollY);
                identity = false;
            }

            if (!parent.getMatrix().isIdentity()) {
                matrix.postConcat(parent.getMatrix());
                identity = false;
            }

            if (parent.getLeft() != 0 || parent.getTop() != 0) {
                matrix.postTranslate(parent.getLeft(), parent.getTop());
                identity = false;
            }

            // The walk ends at the first parent that is not a View.
            parent = (parent.getParent() instanceof View) ? (View)parent.getParent() : null;
        }
        if (parent != ignoreView)
            throw new IllegalArgumentException();

        return identity;
    }

    public static void mapRectToView(View fromView, View toView, Rect rect) {
        Matrix matrix = ViewUtils.tmpMatrix;
        boolean identity = buildViewMatrix(fromView, toView, matrix);
        RectF rectF = ViewUtils.tmpRect;
        rectF.set(rect);
        mapRectF(matrix, identity, rectF);
        // The mapped edges are truncated to ints.
        rect.set(
                (int) rectF.left, (int) rectF.top
                , (int) rectF.right, (int) rectF.bottom
        );
    }

    /**
     * Disables the badge, clears focus and the pressed state and forces full alpha for the
     * capture. Alpha and badge are put back in the finally block; focus and pressed state are not.
     */
    public static Bitmap captureView(View view) {
        boolean hasInfoDraweEnableBefore = false;
        boolean infoBadgeEnableBefore = false;

        if (view instanceof IconLabelView) {
            hasInfoDraweEnableBefore = true;

            IconLabelView iconLabelView = (IconLabelView)view;
            infoBadgeEnableBefore = iconLabelView.enableBadge;
            iconLabelView.setEnableBadge(false);
        }

        view.clearFocus();
        view.setPressed(false);

        float alpha = view.getAlpha();
        view.setAlpha(1.0f);

        try {
            return drawViewToBitmap(view);
        } finally {
            view.setAlpha(alpha);
            if (hasInfoDraweEnableBefore)
                ((IconLabelView) view).setEnableBadge(infoBadgeEnableBefore);
        }
    }

    /**
     * Temporarily enables the drawing cache with a transparent background. An existing cache built
     * with another background color is destroyed first so the rebuild uses the new one.
     */
    public static Bitmap drawViewToBitmap(View view) {
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        try {
            Bitmap cacheBitmap = view.getDrawingCache();
            // With no cache, a view that has a size is drawn straight into a new ARGB_8888 bitmap;
            // a zero-sized view throws.
            if (cacheBitmap == null) {
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    throw new RuntimeException("failed getViewBitmap(" + view + ")");
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    return bitmap;
                }
            }

            // The cache bitmap is copied because the cache is destroyed in the finally block.
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

            return bitmap;
        } finally {
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }
    }

    /**
     * Compares aspect ratios by cross-multiplying and scales the source to cover the destination,
     * centring the overflow. Example: source 200x100 into 100x100 gives 200*100 > 100*100, scale 1
     * and dx = (100 - 200) / 2 = -50.
     */
    public static void setFitCenterMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Matrix matrix) {
        float scale;
        float dx = 0, dy = 0;

        if (srcWidth * dstHeight > dstWidth * srcHeight) {
            scale = (float) dstHeight / (float) srcHeight;
            dx = (dstWidth - srcWidth * scale) * 0.5f;
        } else {
            scale = (float) dstWidth / (float) srcWidth;
            dy = (dstHeight - srcHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Uses Matrix.mapPoints when the identity flag is set or the matrix is not identity; otherwise
     * maps through the cached values and mapPointByCachedMatrix.
     */
    public static void mapPoints(Matrix matrix, boolean identity, float[] point) {
        if (identity || !matrix.isIdentity()) {
            matrix.mapPoints(point);
        } else {
            if (ViewUtils.tmpValues == null) {
                ViewUtils.tmpValues = new float[9];
            }
            matrix.getValues(ViewUtils.tmpValues);
            ViewUtils.mapPointByCachedMatrix(point);
        }
    }

    public static void mapRectF(Matrix matrix, boolean identity, RectF rectF) {
        if (identity || !matrix.isIdentity()) {
            matrix.mapRect(rectF);
        } else {
            if (ViewUtils.tmpValues == null) {
                ViewUtils.tmpValues = new float[9];
            }
            matrix.getValues(ViewUtils.tmpValues);
            float[] point = ViewUtils.tmpPoint;
            point[0] = rectF.left;
            point[1] = rectF.top;
            // The left-top and right-bottom corners are mapped one at a time through the same
            // scratch point.
            ViewUtils.mapPointByCachedMatrix(point);
            rectF.left = point[0];
            rectF.top = point[1];

            point[0] = rectF.right;
            point[1] = rectF.bottom;
            ViewUtils.mapPointByCachedMatrix(point);
            rectF.right = point[0];
            rectF.bottom = point[1];
        }
    }


    /**
     * Children are updated from last to first, depth first.
     */
    public static void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)v;
            for (int index = group.getChildCount() - 1; index >= 0; --index) {
                setEnabledRecursive(group.getChildAt(index), enabled);
            }
        }
    }

    public interface ViewVisitor {
        void visit(View v);
    }

    /**
     * Visits the target before its children. It descends only into a workspace's desktop and dock
     * views and into the children of desktop, panel and dock views; other view groups are visited
     * but their children are not.
     */
    public static void forEachView(View target, ViewVisitor visitor) {
        visitor.visit(target);

        if (target instanceof WorkspaceView) {
            WorkspaceView workspace = (WorkspaceView)target;
            forEachView(workspace.getDesktopView(), visitor);
            forEachView(workspace.getDockView(), visitor);
        } else if (target instanceof DesktopView || target instanceof DesktopPanelView || target instanceof DockView) {
            ViewGroup group = (ViewGroup)target;
            for (int index = 0; index < group.getChildCount(); ++index) {
                forEachView(group.getChildAt(index), visitor);
            }
        }
    }
}
