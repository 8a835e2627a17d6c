/*
 * Draws a resize frame with edge bars and corner grips over a launcher cell item and lets the user
 * drag an edge or corner to change how many grid cells the item spans. A caller passes the target
 * view, its frame and a DesktopView to setTargetView, then calls showResizeFrame. ACTION_DOWN
 * picks a handle and copies frameRect into resizeRect, ACTION_MOVE moves resizeRect with the
 * finger and rechecks the grid, and ACTION_UP writes the new cell rect to the view, the item and
 * its store when the region is free. onDraw renders from the shared fields active, resizing,
 * resizingMode, conflicting and the two rects.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.view.CellLayout;

import app.animation.AnimIconUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResizingLayerView extends View {
    /**
     * Names which frame edges a drag moves; corner modes move two edges at once, and None means
     * the touch hit no handle.
     */
    public enum ResizingMode {
        None,
        Left,
        Top,
        Right,
        Bottom,
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom;

        /**
         * Each of these four helpers reports whether the given mode moves that edge, so corner
         * modes answer true for both of their sides.
         */
        public static boolean isContainLeft(ResizingMode resizingMode) {
            return (resizingMode == Left || resizingMode == LeftTop || resizingMode == LeftBottom);
        }
        public static boolean isContainRight(ResizingMode resizingMode) {
            return (resizingMode == Right || resizingMode == RightTop || resizingMode == RightBottom);
        }
        public static boolean isContainTop(ResizingMode resizingMode) {
            return (resizingMode == Top || resizingMode == LeftTop || resizingMode == RightTop);
        }
        public static boolean isContainBottom(ResizingMode resizingMode) {
            return (resizingMode == Bottom || resizingMode == LeftBottom || resizingMode == RightBottom);
        }
    }

    /**
     * Callbacks fired to every registered listener: onResizeStarted on ACTION_DOWN on a handle,
     * onResized after a committed resize, and onHidden from hide().
     */
    public interface ResizingListener {
        void onResizeStarted(View targetView);
        void onResized(View targetView, int left, int top, int width, int height);
        void onResizeStopped();
        void onHidden();
    }

    /**
     * Marker type with no members; the code casts any value stored in resizeTarget to DesktopView,
     * so only a DesktopView can be passed.
     */
    public interface ResizeTarget {
    }

    public interface OnShowListener {
        void onShow();
    }

    /**
     * Each entry gets onShow once per call to showResizeFrame that actually changes the layer from
     * inactive to active.
     */
    public final List<OnShowListener> showListeners = new ArrayList<OnShowListener>();

    /**
     * Scratch rect reused by isInHandle and by the ACTION_DOWN bounds test, so its contents are
     * only valid right after it is set.
     */
    public final Rect hitRect = new Rect();
    /**
     * Frame of the target as last committed, in this layer's coordinates; handles are hit-tested
     * against it.
     */
    public final Rect frameRect = new Rect();
    /**
     * Live frame while a drag is in progress; seeded from frameRect on ACTION_DOWN and changed
     * only by clampResizeRect.
     */
    public final Rect resizeRect = new Rect();
    public final List<ResizingListener> listeners = new ArrayList<ResizingListener>();

    public WeakReference<View> viewRef;
    public boolean resizing = false;
    public boolean active = false;
    /**
     * Holds the last result of isConflictingResize, which is true when the new region is free;
     * onDraw tints resizeRect red only while it is false.
     */
    public boolean conflicting;
    public ResizingMode resizingMode;
    public Drawable gripLeftTop;
    public Drawable gripLeftBottom;
    public Drawable gripRightTop;
    public Drawable gripRightBottom;
    public Drawable pressedGripLeftTop;
    public Drawable pressedGripLeftBottom;
    public Drawable pressedGripRightTop;
    public Drawable pressedGripRightBottom;
    public Paint overlayPaint;
    public Paint framePaint;
    public Drawable edgeLeft;
    public Drawable edgeRight;
    public Drawable edgeTop;
    public Drawable edgeBottom;
    public Drawable pressedEdgeLeft;
    public Drawable pressedEdgeRight;
    public Drawable pressedEdgeTop;
    public Drawable pressedEdgeBottom;
    /**
     * Half of the handle area dimension, so each handle hit area is a square of side 2 *
     * handleRadius centred on its anchor point.
     */
    public int handleRadius;
    public ResizeTarget resizeTarget;

    public ResizingLayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Focus is needed so onKeyDown and onKeyUp receive the back key while the frame is
        // showing.
        setFocusable(true);
        setFocusableInTouchMode(true);

        Resources resources = getContext().getResources();

        // All four grips share one Drawable instance, and the same holds for each pressed set and
        // each edge pair below; onDraw therefore sets bounds right before each draw.
        gripLeftBottom = gripLeftTop = gripRightBottom = gripRightTop =
                getContext().getResources().getDrawable(R.drawable.ic_resizing_rect_grip);

        pressedGripLeftBottom = pressedGripLeftTop = pressedGripRightBottom = pressedGripRightTop =
                getContext().getResources().getDrawable(R.drawable.ic_resizing_rect_grip_pressed);

        getResources().getDimensionPixelSize(R.dimen.resizing_frame_line_width);
        getResources().getColor(R.color.white_ccffffff);
        getResources().getColor(R.color.orange_ff5112);
        getResources().getColor(R.color.black_7f000000);

        edgeLeft = edgeRight = getContext().getResources().getDrawable(R.drawable.resizing_frame_vertical_normal);
        pressedEdgeLeft = pressedEdgeRight = getContext().getResources().getDrawable(R.drawable.resizing_frame_vertical_pressed);

        edgeTop = edgeBottom = resources.getDrawable(R.drawable.resizing_frame_horizontal_normal);
        pressedEdgeTop = pressedEdgeBottom = resources.getDrawable(R.drawable.resizing_frame_horizontal_pressed);

        // Example: a handle area of 48 px gives handleRadius 24, a 48 x 48 hit square per handle.
        handleRadius = getContext().getResources().getDimensionPixelSize(R.dimen.resizing_frame_handle_area) / 2;
    }

    // Returns true when the resized cell area is free on the current page; false without a resize target.
    public final boolean isConflictingResize(int x, int y, int width, int height) {
        // The cast casts below require the target to be a DesktopView.
        View targetView = viewRef.get();
        boolean isConflict = false;
        if (resizeTarget != null) {
            ((DesktopView)resizeTarget).computeResizeRect(resizingMode, x, y, width, height, ((DesktopView)resizeTarget).scratchCellRect);
            CellLayout.CellLayoutParams currentParams = (CellLayout.CellLayoutParams) targetView.getLayoutParams();
            // The ignored flag is set only for the occupancy query and cleared right after it.
            currentParams.ignored = true;
            isConflict = !((DesktopView)resizeTarget).getCurrentPageView().isRegionOccupied(
                    ((DesktopView)resizeTarget).scratchCellRect.getCellX(),
                    ((DesktopView)resizeTarget).scratchCellRect.getCellY(),
                    ((DesktopView)resizeTarget).scratchCellRect.getSpanX(),
                    ((DesktopView)resizeTarget).scratchCellRect.getSpanY()
            );
            currentParams.ignored = false;
        }
        // The result is also stored in conflicting, which onDraw uses to decide on the red
        // overlay.
        return conflicting = isConflict;
    }

    /**
     * The view is held weakly; rect is the frame to draw, in this layer's coordinates.
     */
    public void setTargetView(View view, Rect rect, ResizeTarget target) {
        // Only replaces the target and frame; nothing is shown or redrawn until showResizeFrame is
        // called.
        viewRef = new WeakReference<>(view);
        resizeTarget = target;
        frameRect.set(rect);
    }

    /**
     * Does nothing when already active, so show listeners get onShow once per activation.
     */
    public void showResizeFrame() {
        // Skipping when already active keeps listeners from being told twice about the same
        // showing.
        if (active)
            return;
        active = true;

        setVisibility(View.VISIBLE);
        for (OnShowListener listener : showListeners)
            listener.onShow();
        invalidate();
    }

    public void hide() {
        // Skipping when inactive keeps onHidden from firing twice, for example when a touch
        // outside the frame follows a back key press.
        if (!active)
            return;
        active = false;

        setVisibility(View.INVISIBLE);
        for (ResizingListener listener : listeners)
            listener.onHidden();
        invalidate();
    }

    public final boolean isInHandle(int hx, int hy, int x, int y) {
        // Builds a square of half-side handleRadius centred on (hx, hy); Rect.contains counts the
        // left and top edges but not the right and bottom ones.
        hitRect.set(hx - handleRadius, hy - handleRadius, hx + handleRadius, hy + handleRadius);
        return hitRect.contains(x, y);
    }

    /**
     * Moves only the edges the mode names to the touch point; left and top stop at 0 and at the
     * opposite edge, while right and bottom stop only at the opposite edge, so the rect never gets
     * a negative size.
     */
    public final void clampResizeRect(ResizingMode resizeMode, int x, int y) {
        if (ResizingMode.isContainLeft(resizeMode)) {
            resizeRect.left = x;
            // Example: with left 100 and right 300, x 350 gives left 300 (zero width) and x -20
            // gives left 0.
            if (x > resizeRect.right) {
                resizeRect.left = resizeRect.right;
            } else if (x < 0) {
                resizeRect.left = 0;
            }
        }

        if (ResizingMode.isContainRight(resizeMode)) {
            resizeRect.right = x;
            // A right edge dragged past the left one collapses to zero width instead of flipping
            // the rect.
            if (x < resizeRect.left) {
                resizeRect.right = resizeRect.left;
            }
        }

        if (ResizingMode.isContainTop(resizeMode)) {
            resizeRect.top = y;
            if (y > resizeRect.bottom) {
                resizeRect.top = resizeRect.bottom;
            } else if (y < 0) {
                resizeRect.top = 0;
            }
        }

        if (ResizingMode.isContainBottom(resizeMode)) {
            resizeRect.bottom = y;
            if (y < resizeRect.top) {
                resizeRect.bottom = resizeRect.top;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both paints are created lazily on the first draw and then reused.
        super.onDraw(canvas);
        if (framePaint == null) {
            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setDither(true);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(2);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeJoin(Paint.Join.ROUND);
            framePaint.setStrokeCap(Paint.Cap.ROUND);
            // Dashes of 8 px on and 8 px off with a 1 px phase, with a black shadow so the dashed
            // outline stays visible on any wallpaper.
            framePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 1));
            framePaint.setShadowLayer(3, 0, 0, Color.BLACK);
        }
        if (overlayPaint == null) {
            overlayPaint = new Paint();
            // Translucent red overlay drawn over resizeRect while the target cells are occupied.
            overlayPaint.setColor(Color.argb(70, 255, 0, 0));
        }

        if (active && !frameRect.isEmpty()) {
            Drawable dLeft = edgeLeft;
            Drawable dTop = edgeTop;
            Drawable dRight = edgeRight;
            Drawable dBottom = edgeBottom;

            Drawable dLeftTop = gripLeftTop;
            Drawable dLeftBottom = gripLeftBottom;
            Drawable dRightTop = gripRightTop;
            Drawable dRightBottom = gripRightBottom;

            Rect r;
            // While dragging, the old frame is drawn dashed as a reference and the bars and grips
            // follow resizeRect, with pressed drawables on the sides being moved.
            if (resizing) {
                r = resizeRect;
                canvas.drawRect(frameRect, framePaint);

                if (ResizingMode.isContainLeft(resizingMode))
                    dLeft = pressedEdgeLeft;
                if (ResizingMode.isContainRight(resizingMode))
                    dRight = pressedEdgeRight;
                if (ResizingMode.isContainTop(resizingMode))
                    dTop = pressedEdgeTop;
                if (ResizingMode.isContainBottom(resizingMode))
                    dBottom = pressedEdgeBottom;
            } else
            {
                r = frameRect;
            }

            // Bars are placed relative to the rect's top-left corner; the matching negative
            // translate restores the canvas afterwards.
            canvas.translate(r.left, r.top);

            {
                int width;
                int height;
                width = dLeft.getIntrinsicWidth();
                height = r.height();
                // Centres the bar on the frame line: a 10 px wide bar on the left edge spans -5 to
                // 5.
                int x = -width / 2;
                int y = 0;
                dLeft.setBounds(x, y, x + width, y + height);
                dLeft.draw(canvas);
            }

            {
                int width;
                int height;
                width = r.width();
                height = dTop.getIntrinsicHeight();
                int x = 0;
                int y = -height / 2;
                dTop.setBounds(x, y, x + width, y + height);
                dTop.draw(canvas);
            }

            {
                int width;
                int height;
                width = dRight.getIntrinsicWidth();
                height = r.height();
                // Example: a 200 px wide rect and a 10 px bar give x 195, so the bar spans 195 to
                // 205 around the right edge.
                int x = r.width() - width / 2;
                int y = 0;
                dRight.setBounds(x, y, x + width, y + height);
                dRight.draw(canvas);
            }

            {
                int width;
                int height;
                width = r.width();
                height = dBottom.getIntrinsicHeight();
                int x = 0;
                int y = r.height() - height / 2;
                dBottom.setBounds(x, y, x + width, y + height);
                dBottom.draw(canvas);
            }

            canvas.translate(-r.left, -r.top);

            if (resizing) {
                r = resizeRect;

                // A side being dragged switches both grips on that side to pressed, so a Left drag
                // presses both left corners and a LeftTop drag presses three corners.
                if (ResizingMode.isContainLeft(resizingMode)) {
                    dLeftTop = pressedGripLeftTop;
                    dLeftBottom = pressedGripLeftBottom;
                }
                if (ResizingMode.isContainRight(resizingMode)) {
                    dRightTop = pressedGripRightTop;
                    dRightBottom = pressedGripRightBottom;
                }
                if (ResizingMode.isContainTop(resizingMode)) {
                    dLeftTop = pressedGripLeftTop;
                    dRightTop = pressedGripRightTop;
                }
                if (ResizingMode.isContainBottom(resizingMode)) {
                    dLeftBottom = pressedGripLeftBottom;
                    dRightBottom = pressedGripRightBottom;
                }
            } else
            {
                r = frameRect;
            }

            canvas.translate(r.left, r.top);

            {
                int width = dLeftTop.getIntrinsicWidth();
                int height = dLeftTop.getIntrinsicHeight();
                int x = -width / 2;
                int y = -height / 2;
                // Each grip is centred on its corner by offsetting it half its intrinsic size up
                // and left of the corner point.
                AnimIconUtils.drawScaledDrawable(height, y, dLeftTop, x, y, width + x, canvas);
            }
            {
                int width = dLeftBottom.getIntrinsicWidth();
                int height = dLeftBottom.getIntrinsicHeight();
                int x = -width / 2;
                int y = r.height() - height / 2;
                AnimIconUtils.drawScaledDrawable(height, y, dLeftBottom, x, y, width + x, canvas);
            }

            {
                int width = dRightTop.getIntrinsicWidth();
                int height = dRightTop.getIntrinsicHeight();
                int x = r.width() - width / 2;
                int y = -height / 2;
                AnimIconUtils.drawScaledDrawable(height, y, dRightTop, x, y, width + x, canvas);
            }
            {
                int width = dRightBottom.getIntrinsicWidth();
                int height = dRightBottom.getIntrinsicHeight();
                int x = r.width() - width / 2;
                int y = r.height() - height / 2;
                AnimIconUtils.drawScaledDrawable(height, y, dRightBottom, x, y, width + x, canvas);
            }
            canvas.translate(-r.left, -r.top);

            // Drawn in window coordinates after the canvas translate is undone; it stays hidden
            // until the first move, because DOWN and UP set conflicting to true.
            if (!conflicting)
                canvas.drawRect(resizeRect, overlayPaint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While active every key is consumed, and only back also hides the frame.
        if (active) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are consumed while active so they match the consumed key-down events.
        if (active)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless a drag started on a handle while active; returning
                // false leaves the event unconsumed.
                if (!active || !resizing)
                    return false;
                clampResizeRect(resizingMode, x, y);
                // Rechecks the grid on each move only to update conflicting for the overlay;
                // nothing is committed here.
                isConflictingResize(
                        resizeRect.left,
                        resizeRect.top,
                        resizeRect.width(),
                        resizeRect.height()
                );
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (!active || !resizing)
                    return false;
                final View targetView = viewRef.get();

                clampResizeRect(resizingMode, x, y);
                // Commits only when the region is free; otherwise frameRect is left as it was and
                // the dragged rect is dropped.
                if (isConflictingResize(
                        resizeRect.left,
                        resizeRect.top,
                        resizeRect.width(),
                        resizeRect.height()
                ) && resizeTarget != null) {
                    Rect rect = new Rect();
                    ((DesktopView)resizeTarget).computeResizeRect(resizingMode, resizeRect.left, resizeRect.top, resizeRect.width(), resizeRect.height(), ((DesktopView)resizeTarget).scratchCellRect);
                    CellLayout current = ((DesktopView)resizeTarget).getCurrentPageView();
                    CellLayout.CellLayoutParams layoutParams = (CellLayout.CellLayoutParams) targetView.getLayoutParams();
                    int cellX = ((DesktopView)resizeTarget).scratchCellRect.getCellX();
                    int cellY = ((DesktopView)resizeTarget).scratchCellRect.getCellY();
                    int spanX = ((DesktopView)resizeTarget).scratchCellRect.getSpanX();
                    int spanY = ((DesktopView)resizeTarget).scratchCellRect.getSpanY();
                    layoutParams.cellX = cellX;
                    layoutParams.cellY = cellY;
                    layoutParams.spanX = spanX;
                    layoutParams.spanY = spanY;
                    // Converts cell spans back to pixels: cellX 1 with spanX 2 runs from the left
                    // of column 1 to the right of column 2.
                    rect.left = current.getColumnLeft(layoutParams.cellX);
                    rect.right = current.getColumnRight(layoutParams.cellX + layoutParams.spanX - 1);
                    rect.top = current.getRowTop(layoutParams.cellY);
                    rect.bottom = current.getRowBottom(layoutParams.cellY + layoutParams.spanY - 1);

                    CellItem cellItem = (CellItem)targetView.getTag();
                    // Copies the item's cell rect before changing it, then stores only the
                    // cellRect field through the item DAO.
                    CellRect cellRect = new CellRect(cellItem.getCellRect());
                    cellRect.set(cellX, cellY, spanX, spanY);
                    cellItem.setCellRect(cellRect);
                    LauncherApplication.getInstance2().getItemDao().save(cellItem, "cellRect");

                    current.requestLayout();
                    // The frame snaps to the grid-aligned rect, so the next drag starts from the
                    // committed cell bounds, not from the finger position.
                    frameRect.set(rect);
                    int frameLeft = frameRect.left;
                    int frameTop = frameRect.top;
                    int frameWidth = frameRect.width();
                    int frameHeight = frameRect.height();
                    for (ResizingListener listener : listeners)
                        listener.onResized(targetView, frameLeft, frameTop, frameWidth, frameHeight);
                }

                // Ends the drag on both branches; conflicting set to true hides the overlay until
                // the next move.
                resizing = false;
                conflicting = true;
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                if (!active)
                    return false;

                // The hit area is the frame grown by handleRadius on each side, so handles that
                // stick out past the frame still count; a touch outside it hides the layer.
                hitRect.set(frameRect);
                hitRect.inset(-handleRadius, -handleRadius);
                if (!hitRect.contains(x, y)) {
                    hide();
                    break;
                }
                final ResizingMode mode;
                // Corners are tested before edge midpoints, so they win where areas overlap: with
                // frame 0,0,40,40 and handleRadius 24, a touch at (20, 5) selects LeftTop, not
                // Top.
                if (isInHandle(frameRect.left, frameRect.top, x, y))
                    mode = ResizingMode.LeftTop;
                else if (isInHandle(frameRect.right, frameRect.top, x, y))
                    mode = ResizingMode.RightTop;
                else if (isInHandle(frameRect.left, frameRect.bottom, x, y))
                    mode = ResizingMode.LeftBottom;
                else if (isInHandle(frameRect.right, frameRect.bottom, x, y))
                    mode = ResizingMode.RightBottom;
                else if (isInHandle(frameRect.left, frameRect.top + (frameRect.height() / 2), x, y))
                    mode = ResizingMode.Left;
                else if (isInHandle(frameRect.left + (frameRect.width() / 2), frameRect.top, x, y))
                    mode = ResizingMode.Top;
                else if (isInHandle(frameRect.right, frameRect.top + (frameRect.height() / 2), x, y))
                    mode = ResizingMode.Right;
                else if (isInHandle(frameRect.left + (frameRect.width() / 2), frameRect.bottom, x, y))
                    mode = ResizingMode.Bottom;
                else
                    mode = ResizingMode.None;
                resizingMode = mode;
                // A touch inside the frame but away from every handle hides the layer rather than
                // starting a drag.
                if (mode == ResizingMode.None) {
                    hide();
                    break;
                }

                resizeRect.set(frameRect);

                resizing = true;
                // The overlay stays hidden until the first ACTION_MOVE computes a real result.
                conflicting = true;
                final View v = viewRef.get();
                for (ResizingListener listener : listeners)
                    listener.onResizeStarted(v);
                invalidate();
                break;

            default:
                // Other actions are not consumed, and the resizing state is left unchanged for
                // them.
                return false;
        }
        return true;
    }
}
