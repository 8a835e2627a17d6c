/*
 * Highlights drop cells during a drag by cycling through a ring of four cell drawables. Each cell
 * fades in or out with its own ValueAnimator, whose animated value doubles as the cell's opacity
 * fraction. showCell fades the next cell in over the given rect while fading the previous one out,
 * so moving between cells cross-fades. setBitmap gives every cell the same bitmap and marks the
 * scale for recomputation, and drawCells then fits that bitmap to the last shown rect. All
 * animators share one update listener that invalidates the host view on each frame.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;

public class DropCellHighlighter {
    private static final int ANIM_DURATION = 250;
    private static final int CELL_COUNT = 4;
    /**
     * The cells are reused in turn, and four slots let several recent cells keep fading out while
     * a new one fades in.
     */
    public DropCellDrawable cells[] = new DropCellDrawable[CELL_COUNT];
    /**
     * Index of the most recently shown cell, which is -1 before the first showCell.
     */
    public int currentCell;
    public int baseWidth, baseHeight;
    /**
     * Bounds of the last shown cell, used by drawCells to fit the bitmap.
     */
    public final Rect clipRect = new Rect();
    /**
     * This is initialised before the constructor body runs, so each cell built there can register
     * it.
     */
    public final ValueAnimator.AnimatorUpdateListener updateListener = new InvalidateUpdateListener(this);
    /**
     * Starts true and is set again by setBitmap. drawCells recomputes scale only while it is true.
     */
    public boolean scaleDirty = true;
    public float scale = 1f;

    public View host;

    public DropCellHighlighter(View host) {
        // host must be set before the cells are built, because each cell's constructor reads its
        // resources.
        this.host = host;

        currentCell = -1;
        for(int i=0;i<cells.length;i++)
            cells[i] = new DropCellDrawable();
    }

    public void showCell(Rect rect) {
        int oldCell = currentCell;
        // Advances around the ring, so -1 becomes 0 and 3 wraps to 0.
        currentCell = (currentCell+1) % CELL_COUNT;

        DropCellDrawable cell = cells[currentCell];
        cell.bounds.set(rect);
        clipRect.set(rect);
        ValueAnimator anim = cell.animator;
        // The reused cell may still be fading out from an earlier use, so it is cancelled before
        // being restarted from 0.
        anim.cancel();
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(ANIM_DURATION);
        anim.setFloatValues(0.0f,1.0f);
        anim.start();

        // Fading the previous cell after starting the new one makes the two fades overlap.
        // fadeOutCell ignores -1 on the first call.
        fadeOutCell(oldCell);
    }

    public void clearCells(boolean animated) {
        // Every cell fades from its current level. With animated false their content is kept.
        for(int i=0;i<CELL_COUNT;i++)
            fadeOutCell(i);

        if(animated) {
            for (int i = 0; i < CELL_COUNT; i++) {
                final DropCellDrawable cell = cells[i];
                // Cells still fading drop their content when the fade ends or is cancelled, and
                // the listener then removes all Animator listeners. The update listener is kept in
                // a separate list, so it stays.
                if (cell.animator.isStarted()) {
                    cell.animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cell.content = null;
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            cell.content = null;
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    // Cells with nothing running have no visible fade, so their content is cleared
                    // at once.
                    cell.content = null;
                }
            }
        }
    }

    public void drawCells(Canvas canvas) {
        if(scaleDirty) {
            // For example, a 96x96 base fitted to a 72x80 rect gives sx 0.75 and sy about 0.83, so
            // scale is 0.75 and the aspect ratio is kept. This expects setBitmap to have set
            // baseWidth and baseHeight.
            float sx = baseWidth != clipRect.width() ? (float) clipRect.width() / (float) baseWidth : 1.0f;
            float sy = baseHeight != clipRect.height()? (float) clipRect.height() / (float) baseHeight : 1.0f;
            scale = Math.min(sx, sy);
            scaleDirty = false;
        }
        for(DropCellDrawable cell : cells)  {
            cell.draw(canvas);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        baseWidth = bitmap.getWidth();
        baseHeight = bitmap.getHeight();
        scaleDirty = true;
        for(int i=0;i< cells.length;i++) {
            // Each cell gets its own drawable instance, because draw sets bounds and alpha per
            // cell.
            cells[i].content = new ScaledBitmapDrawable(bitmap);
        }
    }

    public final void fadeOutCell(int c) {
        if(c == -1) return;
        DropCellDrawable cell = cells[c];
        ValueAnimator anim = cell.animator;
        // Before the animator is ever started its value is null, which is treated as fully hidden.
        Float prevState = (Float)anim.getAnimatedValue();
        if(prevState == null)
            prevState = 0.0f;
        anim.cancel();
        // A cell at 0 has nothing to fade. Starting from prevState avoids a jump, so a cell at 0.4
        // fades from 0.4 to 0.
        if(prevState == 0.0)
            return;
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setFloatValues(prevState, 0f);
        anim.setDuration(ANIM_DURATION);
        anim.start();
    }

    /**
     * This is an inner class that reads the outer host, updateListener and scale.
     */
    public class DropCellDrawable extends Drawable {
        public ValueAnimator animator;
        public Drawable content;
        public Drawable dimDrawable;
        public Rect bounds;
        public int alpha = 255;

        public DropCellDrawable() {
            this.animator = new ValueAnimator();
            this.animator.addUpdateListener(updateListener);
            this.bounds = new Rect();
            Context context = host.getContext();
            Resources resources = context.getResources();
            this.dimDrawable = resources.getDrawable(R.drawable.desktoppanel_dropcell_dim);
        }

        @Override
        public void draw(Canvas canvas) {
            // The animated value is the fraction of alpha, so 0.5 with alpha 255 gives 127.
            Float scale = (Float)animator.getAnimatedValue();
            if(scale == null)
                scale = 0f;
            if(scale != 0 && content != null) {
                int a = (int)(alpha * scale);
                canvas.save();
                canvas.translate(bounds.left, bounds.top);
                if(dimDrawable != null) {
                    // The dim layer fills the whole cell unscaled, and only the content below it
                    // is scaled from the cell's top-left corner.
                    dimDrawable.setBounds(0, 0, bounds.width(), bounds.height());
                    dimDrawable.setAlpha(a);
                    dimDrawable.draw(canvas);
                }
                if(DropCellHighlighter.this.scale != 1.0f)
                    canvas.scale(DropCellHighlighter.this.scale, DropCellHighlighter.this.scale);
                content.setBounds(0,0,content.getIntrinsicWidth(),content.getIntrinsicHeight());
                content.setAlpha(a);
                content.draw(canvas);
                // restore undoes the translate and scale before the next cell draws.
                canvas.restore();
            }
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
