/*
 * A looping loading-indicator drawable that redraws itself at about 60 frames per second while
 * running. It reads a resource array whose first entry is a background, second a filled
 * background, and the rest are animation frames. Each 4000 ms cycle is split by time: for the
 * first 70% the frames slide in one after another from alternating directions beneath the
 * background. For the remaining 30% the last frame spins one full turn over the filled background.
 * start schedules a self-repeating runnable, and each tick invalidates so draw picks the current
 * phase from the clock.
 */
package com.quabevik.common.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.quabevik.common.R;
import com.quabevik.aqua.launcher.view.ViewUtils;

public class BuzzLoadingDrawable extends Drawable implements Animatable {

    /**
     * Integer division gives 16 ms between frames.
     */
    private static final long FRAME_DURATION = 1000 / 60;
    private static final long CYCLE_DURATION = 4000;
    private Rect renderBounds = new Rect();
    
    private Drawable[] drawables;
    private Drawable bgDrawable;
    private Drawable filledBgDrawable;
    
    private static final int DIRECTION_FROM_LEFT = 0;
    private static final int DIRECTION_FROM_TOP = 1;
    private static final int DIRECTION_FROM_RIGHT = 2;
    private static final int DIRECTION_FROM_BOTTOM = 3;
    private static final int NUMBER_OF_DIRECTION = 4;
    
    /**
     * Fraction of the cycle at which sliding ends and rotation begins; 0.7 of 4000 ms is 2800 ms.
     */
    private static final float ROTATE_ANI_STARTING_OFFSET = 0.7f;  
    /**
     * Reschedules itself before invalidating, so the drawable keeps redrawing until stop
     * unschedules it.
     */
    private final Runnable updateRunnable = new Runnable() {
        
        @Override
        public void run() {
            scheduleSelf(updateRunnable, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    };

    private boolean running = false;
    /**
     * Starts at 0, so the first offset query sees a gap far above the cycle length and starts a
     * fresh cycle at that moment.
     */
    private long lastCycleStringTime = 0;
    private Interpolator interpolator = new DecelerateInterpolator();
    
    /**
     * The array must hold at least three entries: two backgrounds plus at least one frame, since
     * draw divides by and indexes into the frame count.
     */
    public BuzzLoadingDrawable(Context context) {
        Resources res = context.getResources();
        TypedArray icons = res.obtainTypedArray(R.array.buzz_loading_drawables);
        
        int count = icons.length();
        drawables = new Drawable[count - 2];
        bgDrawable = icons.getDrawable(0);
        filledBgDrawable = icons.getDrawable(1);
        for (int i = 2; i < count; ++i)
            drawables[i-2] = icons.getDrawable(i);

        icons.recycle();
    }
    
    @Override
    public void setAlpha(int alpha) {
        for (int i = 0; i < drawables.length; ++i)
            drawables[i].setAlpha(alpha);
        bgDrawable.setAlpha(alpha);
        filledBgDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        for (int i = 0; i < drawables.length; ++i) {
            drawables[i].setColorFilter(cf);
        }
        bgDrawable.setColorFilter(cf);
        filledBgDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if(!isRunning()) {
            scheduleSelf(updateRunnable, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }                           
    }
    

    @Override
    public void stop() {
        if(isRunning()) {
            running = false;
            unscheduleSelf(updateRunnable);            
        }
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Setting the flag here means start and the runnable's own rescheduling both mark the
        // drawable as running.
        running = true;
        super.scheduleSelf(what, when);
    }
    
    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        // Example with 4 frames: each slide takes 0.7 / 4 = 0.175 of the cycle (700 ms). At offset
        // 0.4, the index is (int)(0.4 / 0.175) = 2 and the local progress is (0.4 - 0.35) / 0.175
        // ≈ 0.29. Frame 2 then slides in from the right over frame 1.
        float normalizedOffset = getNormalizedAnimationOffset();
        int drawableCount = drawables.length;

        if (normalizedOffset < ROTATE_ANI_STARTING_OFFSET) {
            float drawableAniCompleteOffset = ROTATE_ANI_STARTING_OFFSET / drawableCount;
            
            int curDrawableIndex = (int)(normalizedOffset / drawableAniCompleteOffset);
            float curDrawableAniOffset = normalizedOffset - (drawableAniCompleteOffset * curDrawableIndex);

            // The first frame slides in over the last one, which is the frame left on screen by
            // the previous cycle's rotation.
            int bottomDrawableIndex = curDrawableIndex - 1 >= 0 ? curDrawableIndex - 1 : drawableCount - 1;
            float aniOffset = curDrawableAniOffset / drawableAniCompleteOffset;
            float aniInterpolatedOffset = interpolator.getInterpolation(aniOffset);
            
            drawTranslationAni(canvas, drawables[bottomDrawableIndex], drawables[curDrawableIndex], aniInterpolatedOffset, getDirectionByIndex(curDrawableIndex));
        } else {
            // Rescales the last 30% of the cycle to 0..1, so 0.85 maps to 0.5 before
            // interpolation.
            float rotateAniOffset = normalizedOffset - ROTATE_ANI_STARTING_OFFSET ; 
            rotateAniOffset /= (1 - ROTATE_ANI_STARTING_OFFSET);
            
            int rotateAniTopDrawableIndex = drawableCount - 1;
            float aniInterpolatedOffset = interpolator.getInterpolation(rotateAniOffset);
            drawRotateAni(canvas, drawables[rotateAniTopDrawableIndex], aniInterpolatedOffset);
        }
    }

    /**
     * Returns a value in 0..1 and restarts the cycle once more than CYCLE_DURATION has passed.
     * After a long pause, the next frame therefore begins at offset 0 rather than jumping ahead.
     */
    private float getNormalizedAnimationOffset() {
        long curTime = SystemClock.uptimeMillis();
        long pastTimeInMS = (curTime - lastCycleStringTime);
        if (pastTimeInMS > CYCLE_DURATION) {
            pastTimeInMS = 0;
            lastCycleStringTime = curTime;
        }
        return  pastTimeInMS / (float)CYCLE_DURATION;
    }

    private int getDirectionByIndex(int index) {
        // Cycles left, top, right, bottom by frame index, so frame 5 moves like frame 1.
        return index % NUMBER_OF_DIRECTION;
    }
    
   
    /**
     * Draws the previous frame fixed, then the new frame shifted toward its final place, then the
     * background on top of both. The clip hides the part of the moving frame that lies outside the
     * drawable's bounds.
     */
    private void drawTranslationAni(Canvas canvas, Drawable bottom, Drawable top, float offset, int topDrawableMoveDirection) {
        Rect bounds = getBounds();
        ViewUtils.fitRect(bounds, bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), 1, renderBounds);
        int count = canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(bounds);
        bottom.setBounds(renderBounds);
        bottom.draw(canvas);
        int dx = 0;
        int dy = 0;
        // Because offset rises from 0 to 1, the shift falls from one full render width or height
        // to zero.
        float aniOffset = 1 - offset; 
        if (topDrawableMoveDirection == DIRECTION_FROM_LEFT || topDrawableMoveDirection == DIRECTION_FROM_RIGHT) {
            dx = (int)(renderBounds.width() * aniOffset);             
        } else {
            dy = (int)(renderBounds.height() * aniOffset);
        }
        
        // Left and top entries start on the negative side, while right and bottom keep the
        // positive shift.
        if (topDrawableMoveDirection == DIRECTION_FROM_LEFT || topDrawableMoveDirection == DIRECTION_FROM_TOP) {
            dx *= -1;
            dy *= -1;
        } 
        
        renderBounds.offset(dx, dy);
        top.setBounds(renderBounds);
        top.draw(canvas);
        // Undoes the shift so the background is drawn at the unshifted render position and
        // renderBounds is left as it was for the next frame.
        renderBounds.offset(-dx, -dy);
        
        bgDrawable.setBounds(renderBounds);
        bgDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Rotation pivots on the centre of getBounds; the matrix save is restored so the rotation does
     * not leak to later drawing on the same canvas.
     */
    private void drawRotateAni(Canvas canvas, Drawable top, float offset) {
        Rect bounds = getBounds();
        ViewUtils.fitRect(bounds, bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), 1, renderBounds);
        filledBgDrawable.setBounds(renderBounds);
        filledBgDrawable.draw(canvas);

        int count = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Decelerate interpolation makes the spin start fast and slow toward a full 360 degrees.
        float degree = 360 * offset;
        canvas.rotate(degree, bounds.centerX(), bounds.centerY());
        top.setBounds(renderBounds);
        top.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return bgDrawable.getIntrinsicWidth();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return bgDrawable.getIntrinsicHeight();
    }
}
