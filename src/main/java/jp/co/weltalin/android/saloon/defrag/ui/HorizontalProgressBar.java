/*
 * Draws a horizontal bar from a layer drawable whose foreground layer is wrapped in a
 * ClipDrawable, so progress is shown by changing that layer's level rather than resizing it. The
 * setters clamp values into the min/max range and then call updateProgress, which turns the
 * position into a level on a 0 to 10000 scale, notifies the listener and invalidates. onMeasure
 * caches the padding, onSizeChanged sizes the layers to the padded area, and onDraw shifts by that
 * padding and rotates for right-to-left. updateProgress does nothing until the constructor sets
 * initialized, so setters called during construction only store values.
 */
package jp.co.weltalin.android.saloon.defrag.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

import a.a.a.a.e.Styleable;

/**
 * A {@link android.widget.ProgressBar}-like view. This view does not animate progress change.
 */
public class HorizontalProgressBar extends View {

    /**
     * Serves both as the cap for maxProgress and as the level scale, since ClipDrawable levels run
     * from 0 to 10000.
     */
    private static final int MAX_PROGRESS = 10000;
    /**
     * Only these two values pass setDirection, and only DIRECTION_RTL changes how onDraw paints.
     */
    private static final int DIRECTION_LTR = -1;
    private static final int DIRECTION_RTL = -2;

    /**
     * Must hold layers with the ids BackgroundProgress and ForegroundProgress, which
     * setProgressLayer replaces and updateProgress looks up.
     */
    public LayerDrawable layerDrawable;
    /**
     * Holds the ClipDrawable wrapper built in setProgressLayer, not the drawable the caller
     * passed; backgroundDrawable below holds the caller's drawable itself.
     */
    public Drawable foregroundDrawable;
    public Drawable backgroundDrawable;

    public int progress;
    public int minProgress;
    public int maxProgress;
    public int direction;

    /**
     * Filled in onMeasure and read by onSizeChanged and onDraw, so it is all zero before the first
     * measure.
     */
    public Rect padding = new Rect();
    public boolean initialized = false;
    public OnProgressChangeListener progressListener;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast requires the horizontal_progress_bar resource to be a layer list.
        layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.horizontal_progress_bar);

        // Each value read below goes through the normal setter, so the same clamping applies to
        // XML values; recycle has to follow the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.HorizontalProgressBar, defStyle, 0);

        setMinProgress(ta.getInt(2, 0));
        setMaxProgress(ta.getInt(1, MAX_PROGRESS));
        setProgress(ta.getInt(3, 0));
        setDirection(ta.getInt(0, DIRECTION_LTR));
        setForegroundProgress(ta.getDrawable(5));
        setBackgroundProgress(ta.getDrawable(4));

        ta.recycle();
        // Set only after every attribute is applied, so the single updateProgress call below
        // computes the first level from the final values.
        initialized = true;
        updateProgress();
    }

    /**
     * Background drawables are stored as given; any other id is treated as the foreground and
     * wrapped in a horizontal ClipDrawable anchored at the start, so its level decides how much
     * width shows. The new layer takes the current bounds so it draws at the right size before the
     * next onSizeChanged.
     */
    public final void setProgressLayer(int id, Drawable drawable) {
        Drawable d = drawable;
        if (id == R.id.BackgroundProgress) {
            backgroundDrawable = d;
        } else {
            foregroundDrawable = d = new ClipDrawable(d, Gravity.START, ClipDrawable.HORIZONTAL);
        }
        d.setBounds(layerDrawable.getBounds());
        layerDrawable.setDrawableByLayerId(id, d);
        layerDrawable.invalidateSelf();
    }

    public int getDirection() {
        return direction;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getMinProgress() {
        return minProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(padding.left, padding.top);
        // Rotating 180 degrees about the centre of the padded area makes the fill grow from the
        // opposite side, and also turns the drawables upside down; for a 200x20 content area the
        // pivot is (100, 10).
        if (direction == DIRECTION_RTL) {
            final int cx = (getMeasuredWidth() - padding.left - padding.right) / 2;
            final int cy = (getMeasuredHeight() - padding.top - padding.bottom) / 2;
            canvas.rotate(180, cx, cy);
        }
        layerDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        padding.left = getPaddingLeft();
        padding.top = getPaddingTop();
        padding.right = getPaddingRight();
        padding.bottom = getPaddingBottom();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layers are sized to the area inside the padding, for example width 300 with 10 on
        // each side gives bounds 0 to 280; this relies on onMeasure having stored the padding
        // first.
        w = w - padding.right - padding.left;
        h = h - padding.bottom - padding.top;

        layerDrawable.setBounds(0, 0, w, h);
        layerDrawable.invalidateSelf();
    }

    /**
     * A null drawable becomes a transparent ColorDrawable so the layer is never null. Passing the
     * current instance again returns early, and the old drawable's callback is cleared so it no
     * longer invalidates this view.
     */
    public void setBackgroundProgress(Drawable drawable) {
        Drawable d = drawable;
        if (d == null) {
            d = new ColorDrawable(Color.TRANSPARENT);
        }
        if (d == backgroundDrawable) {
            return;
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }

        d.setCallback(this);
        setProgressLayer(R.id.BackgroundProgress, d);
        updateProgress();
    }

    /**
     * Stores the value without invalidating, so the change shows on the next draw.
     */
    public void setDirection(int direction) {
        if (direction != DIRECTION_LTR && direction != DIRECTION_RTL) {
            throw new IllegalArgumentException("Direction is allowed DIRECTION_LTR or DIRECTION_RTL:" + direction);
        }
        this.direction = direction;
    }

    /**
     * Follows the same steps as setBackgroundProgress, but the stored drawable is the ClipDrawable
     * wrapper from setProgressLayer.
     */
    public void setForegroundProgress(Drawable drawable) {
        Drawable d = drawable;
        if (d == null) {
            d = new ColorDrawable(Color.TRANSPARENT);
        }
        if (d == foregroundDrawable) {
            return;
        }

        if (foregroundDrawable != null) {
            foregroundDrawable.setCallback(null);
        }

        d.setCallback(this);
        setProgressLayer(R.id.ForegroundProgress, d);
        updateProgress();
    }

    /**
     * Values above 10000 are capped at 10000 and values below minProgress are raised to it, then
     * progress is pulled down to fit. Example: with min 100 and progress 500, setMaxProgress(300)
     * leaves max 300 and progress 300.
     */
    public void setMaxProgress(int maxProgress) {
        if (maxProgress == this.maxProgress) {
            return;
        }

        if (maxProgress > MAX_PROGRESS) {
            this.maxProgress = MAX_PROGRESS;
        } else if (maxProgress < minProgress) {
            this.maxProgress = minProgress;
        } else {
            this.maxProgress = maxProgress;
        }

        if (progress > this.maxProgress) {
            progress = this.maxProgress;
        }
        updateProgress();
    }

    /**
     * Negative values become 0 and values above maxProgress become maxProgress, then progress is
     * pulled up to the new minimum.
     */
    public void setMinProgress(int minProgress) {
        if (minProgress == this.minProgress) {
            return;
        }

        if (minProgress < 0) {
            this.minProgress = 0;
        } else if (minProgress > maxProgress) {
            this.minProgress = maxProgress;
        } else {
            this.minProgress = minProgress;
        }

        if (progress < this.minProgress) {
            progress = this.minProgress;
        }
        updateProgress();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     * The equality check uses the requested value before clamping, so an out-of-range request
     * still goes through clamping and updateProgress.
     */
    public void setProgress(int progress) {
        if (progress == this.progress) {
            return;
        }

        if (progress < minProgress) {
            this.progress = minProgress;
        } else if (progress > maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        updateProgress();
    }

    public final void updateProgress() {
        if (!initialized) {
            return;
        }

        // The position is scaled into the range, for example min 0, max 200 and progress 50 give
        // ratio 0.25 and level 2500; equal min and max give 0 instead of dividing by zero.
        float ratio = (minProgress == maxProgress) ? 0 : (float) (progress - minProgress) / (maxProgress - minProgress);
        int progressInTenThousands = (int) (ratio * MAX_PROGRESS);
        Drawable d = layerDrawable.findDrawableByLayerId(R.id.ForegroundProgress);
        if (d != null ) {
            d.setLevel(progressInTenThousands);
        }

        if (progressListener != null) {
            // The listener receives the raw progress value, not the 0 to 10000 level.
            progressListener.onProgressChanged(progress);
        }
        invalidate();
    }

    public static interface OnProgressChangeListener {
        public void onProgressChanged(int progress);
    }
}
