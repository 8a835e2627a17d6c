/*
 * Animated horizontal progress line made of segments + 1 stretches of stroke whose lengths follow
 * an interpolator. start schedules animationRunnable every 16 ms, and each tick advances offset
 * and invalidates, after which draw recomputes every stretch from offset. When offset passes one
 * segment's fraction it drops back and sets wrapped, and the next draw then shifts the starting
 * color by one. Builder supplies defaults in density-independent pixels.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.quabevik.aqua.launcher.buzzhome.R;

public class SmoothProgressDrawable extends Drawable implements Animatable {

    public boolean reversed;
    /**
     * This is the fraction of the 0..1 range that one segment spans, 1/segments, and offset wraps
     * at this value.
     */
    public float segmentFraction;
    /**
     * This shift stays between 0 and segmentFraction, is added to every segment's position, and
     * grows by speed * 0.01 per tick.
     */
    public float offset;
    public float speed;
    public int gapLength;
    public int segments;
    
    public int colorIndex;
    /**
     * The array must be non-empty, and segment colors cycle through it starting at colorIndex.
     */
    public int[] colors;
    public boolean mirrored;
    
    public final Paint paint;
    public Interpolator interpolator;
    public Rect bounds;
    public boolean running = false;
    public boolean wrapped;

    public SmoothProgressDrawable(Interpolator interpolator, int segments, int gapLength, int[] colors, float strokeWidth, float speed, boolean reversed, boolean mirrored) {
        this.interpolator = interpolator;
        this.segments = segments;
        this.gapLength = gapLength;
        this.speed = speed;
        this.reversed = reversed;

        this.colors = colors;
        this.colorIndex = 0;
        this.mirrored = mirrored;

        segmentFraction = 1.0f / (float) segments;

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(false);
        paint.setAntiAlias(false);
    }

    @Override
    public void draw(Canvas canvas) {
        bounds = getBounds();
        canvas.clipRect(bounds);

        int activeAreaWidth = bounds.width();
        // This flips the canvas horizontally so that the segments run from the right edge.
        if (reversed) {
            canvas.translate(activeAreaWidth, 0);
            canvas.scale(-1, 1);
        }

        // This holds the full bounds width, and mirrored mode draws in half of it and reflects the
        // result.
        int halfWidth = bounds.width();
        activeAreaWidth = mirrored ? halfWidth / 2 : halfWidth;

        // Interpolated fractions are scaled to this length in pixels, which exceeds the active
        // width by the gap plus the segment count.
        int width = activeAreaWidth + gapLength + segments;

        int top = bounds.centerY();

        float segmentWidth = 1.0f / (float) segments;

        // This consumes a wrap flagged by the runnable by stepping back one color, wrapping to the
        // last, since the stretches have moved one slot.
        if (wrapped) {
            --colorIndex;
            if (colorIndex < 0)
                colorIndex = colors.length - 1;
            
        	wrapped = false;
        }

        int currentColorIndex = colorIndex;
        
        float currentCoordinate = 0;
        // The loop runs segments + 1 times so that both a stretch entering at offset and one
        // leaving past 1.0 are covered.
        for (int step = 0; step <= segments; step += 1) {
            float coord = segmentWidth * step + offset;
            float last = Math.max(0, coord - segmentWidth);

            // This is the interpolated width of the slice from last to coord, with coord capped at
            // 1. With the default t² interpolator, segments 3 and offset 0, step 2 gives 4/9 − 1/9
            // = 1/3 of width.
            float current = Math.abs(interpolator.getInterpolation(last) - interpolator.getInterpolation(Math.min(coord, 1.0f)));

            int roundedCurrent = (int) (current * width);
            // The gap cut from a stretch is at most gapLength and never more than the stretch
            // itself, and it becomes 0 once this test fails.
            if (last + roundedCurrent < width)
                current = Math.min(roundedCurrent, gapLength);
            else
                current = 0;

            float leftCoordinate = currentCoordinate;
            float rightCoordinate = leftCoordinate + (roundedCurrent > current ? (roundedCurrent - current) : 0);

            if (rightCoordinate > leftCoordinate) {
                // Both ends are clamped so that stretches past the active area collapse at its
                // edge.
                leftCoordinate = Math.min(activeAreaWidth, leftCoordinate);
                float drawRight = Math.min(activeAreaWidth, rightCoordinate);

                paint.setColor(colors[currentColorIndex]);

                if (!mirrored) {
                    canvas.drawLine(leftCoordinate, top, drawRight, top, paint);
                } else {
                    // In mirrored mode each stretch is drawn twice, reflected about
                    // activeAreaWidth, which is the center of the bar.
                    if (reversed) {
                        canvas.drawLine(activeAreaWidth + leftCoordinate, top, activeAreaWidth + drawRight, top, paint);
                        canvas.drawLine(activeAreaWidth - leftCoordinate, top, activeAreaWidth - drawRight, top, paint);
                    } else {
                        canvas.drawLine(leftCoordinate, top, drawRight, top, paint);
                        canvas.drawLine(activeAreaWidth * 2 - leftCoordinate, top, activeAreaWidth * 2 - drawRight, top, paint);
                    }
                }

                canvas.save();
            }

            // The next stretch starts after this stretch plus its gap.
            currentCoordinate = rightCoordinate + current;
            
            ++currentColorIndex;
            if (currentColorIndex >= colors.length)
            	currentColorIndex = 0;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Any scheduling marks the drawable as running, which is the flag that start's guard
        // checks.
        running = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        if (running)
            return;

        // The first frame comes about 16 ms later, and the runnable then keeps rescheduling itself
        // until stop unschedules it.
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16L);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running)
            return;

        running = false;
        unscheduleSelf(animationRunnable);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            offset += speed * 0.01f;
            // With segments 3 and speed 1, offset gains 0.01 per tick and passes 1/3 after about
            // 34 ticks, which is roughly half a second.
            if (offset >= segmentFraction) {
                wrapped = true;
                offset -= segmentFraction;
            }

            scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16L);
            invalidateSelf();
        }
    };
    
    public static class Builder {
    	
    	public Interpolator interpolator;
    	public int segments;
    	public int gap;
    	public float width;
    	public int[] colors;
    	public float speed;

        public Builder(Context context) {
        	Resources resources = context.getResources();

        	interpolator = new AccelerateInterpolator();
        	// The defaults are three segments, one color from resources, speed 1, and a 3 dp gap
        	// and stroke, both converted to pixels and truncated to whole pixels.
        	segments = 3;
        	colors = new int[] { context.getResources().getColor(R.color.smooth_progress_bar_color) };
        	speed = 1.0f;
        	gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, resources.getDisplayMetrics());
        	width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, resources.getDisplayMetrics());
        }

        public SmoothProgressDrawable build() {
            // build always passes false for reversed and mirrored.
            return new SmoothProgressDrawable(interpolator, segments, gap, colors, width, speed, false, false);
        }

    }
}
